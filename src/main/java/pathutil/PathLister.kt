/*
 * Lists a directory's entries that match a glob, all entries by default, and closes the directory
 * stream once the list is built.
 */
package pathutil

import java.nio.file.Files
import java.nio.file.Path

object PathLister {
    fun Path.listGlob(glob: String = "*"): List<Path> =
        Files.newDirectoryStream(this, glob).use { stream ->
            stream.toList()
        }
}
