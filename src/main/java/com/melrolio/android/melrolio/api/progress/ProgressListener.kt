/*
 * Receives the cumulative bytes read and the total length after each read.
 */
package com.melrolio.android.melrolio.api.progress

interface ProgressListener {
	fun update(bytesRead: Long, contentLength: Long)
}
