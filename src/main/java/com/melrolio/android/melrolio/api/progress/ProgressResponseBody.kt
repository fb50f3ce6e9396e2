/*
 * Response body that delegates type and length but serves one buffered counting source, so every
 * read through source() feeds a single progress total.
 */
package com.melrolio.android.melrolio.api.progress

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.BufferedSource
import okio.Source
import okio.buffer

internal class ProgressResponseBody(
		private val responseBody: ResponseBody,
		private val progressListener: ProgressListener
) : ResponseBody() {
	/**
	 * Built during construction, so the length given to the counter is fixed then; OkHttp reports
	 * -1 when the length is unknown.
	 */
	private val bufferedSource: BufferedSource = source(responseBody.source()).buffer()

	override fun contentLength() = responseBody.contentLength()
	override fun contentType(): MediaType? = responseBody.contentType()
	override fun source(): BufferedSource = bufferedSource


	private fun source(source: Source): Source {
		return CountedBytesSource(source, progressListener, contentLength())
	}
}
