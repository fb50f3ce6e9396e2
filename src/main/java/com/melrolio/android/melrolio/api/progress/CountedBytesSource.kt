/*
 * Forwards reads, keeping a running byte total that is reported with the fixed content length
 * after every read.
 */
package com.melrolio.android.melrolio.api.progress

import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class CountedBytesSource(
		source: Source,
		private val progressListener: ProgressListener,
		private val contentLength: Long
) : ForwardingSource(source) {
	private var totalBytesRead = 0L

	override fun read(sink: Buffer, byteCount: Long): Long {
		val bytesRead = super.read(sink, byteCount)
		// End of stream (-1) adds nothing but still reports, e.g. reads of 8192, 1808, then -1
		// report 8192, 10000, 10000.
		totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
		progressListener.update(totalBytesRead, contentLength)
		return bytesRead
	}
}
