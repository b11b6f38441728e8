/*
 * Gives the text after the last dot of a file's name, so "a.tar.gz" yields "gz", and an empty
 * string when there is no dot.
 */
package fileutil

import java.io.File

object FileNames {
    fun File.fileExtension(): String = name.substringAfterLast('.', "")
}
