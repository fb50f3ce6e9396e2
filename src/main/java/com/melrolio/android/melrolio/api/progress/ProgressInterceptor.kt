/*
 * OkHttp interceptor that swaps each response body for a counting one and acts as that body's
 * listener, posting progress events tagged with its tag to the bus as the body is read.
 */
package com.melrolio.android.melrolio.api.progress

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DownloadProgressEvent
import com.toxicbakery.logging.Arbor

import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor(
        private val progressBus: EventBus<DownloadProgressEvent>,
        private val tag: String
) : Interceptor, ProgressListener {

	override fun intercept(chain: Interceptor.Chain): Response {
		// Progress is reported only as the caller consumes the body, not here; a null body throws
		// on the next line.
		val originResponse = chain.proceed(chain.request())
		Arbor.d("Injecting progress interceptor for %s", tag)
		return originResponse.newBuilder()
				.body(ProgressResponseBody(originResponse.body!!, this))
				.build()
	}

	override fun update(bytesRead: Long, contentLength: Long) {
		progressBus.post(DownloadProgressEvent(tag, bytesRead, contentLength))
	}
}
