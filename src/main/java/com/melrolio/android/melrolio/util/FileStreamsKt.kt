/*
 * Copies a stream into a file and closes both ends.
 */
package com.melrolio.android.melrolio.util

import java.io.File
import java.io.InputStream

fun InputStream.toFile(destinationFile: File): File {
    // use closes the input even when opening or writing the file throws, and the file is returned
    // for chaining.
    use { input ->
        val output = destinationFile.outputStream()
        output.use {
            input.copyTo(output)
        }
    }

    return destinationFile
}

/**
 * Same as [toFile].
 */
fun InputStream.copyToFile(destinationFile: File): File = toFile(destinationFile)
