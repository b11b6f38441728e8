/*
 * Builds a one-line text for a file operation from a path, an optional target and an optional
 * message, for example "a -> b: exists".
 */
package fileutil

import java.io.File

object FileMessages {
    fun describe(
        path: File,
        target: File?,
        message: String?
    ): String = buildDescription(path, target, message)

    fun buildDescription(path: File, target: File?, message: String?): String =
        buildString {
            append(path)
            // A null target or message drops its separator too, so only the path may remain.
            if (target != null) {
                append(" -> ")
                append(target)
            }
            if (message != null) {
                append(": ")
                append(message)
            }
        }
}
