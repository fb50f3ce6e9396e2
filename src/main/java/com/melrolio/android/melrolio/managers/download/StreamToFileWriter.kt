/*
 * Acts as an RxJava Function that takes a file name and a response body and writes the body into a
 * file of that name under cacheDir.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.util.copyToFile
import io.reactivex.functions.Function
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody

class StreamToFileWriter(
    private val cacheDir: File
) : Function<Pair<String, ResponseBody>, Boolean> {

    @Throws(IOException::class)
    override fun apply(pair: Pair<String, ResponseBody>): Boolean {
        val (filename, response) = pair
        // Wraps the stream in an 8 KiB buffer only when it is not already buffered.
        val inputStream = response.source().inputStream().let {
            if (it is BufferedInputStream) it else BufferedInputStream(it, 8 * 1024)
        }
        // The target path is cacheDir joined with the given name.
        inputStream.copyToFile(File(cacheDir, filename))
        // Returns true whenever the copy does not throw.
        return true
    }
}
