/*
 * Turns media player callbacks into events on a shared playback bus, and asks the view to load the
 * media. On play, pause and end it posts one event each. On a player error it may post a failure
 * event, and it then always asks the view to go back. playVideo reads mediaUrl, which is rebuilt
 * on every read from the injected base URL and the encoded path of the view's current start URI.
 * The view must therefore be able to give that URI whenever a video is played.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.MediaPlaybackEventType
import com.melrolio.android.melrolio.exo.ExoPlayerException
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.WebPageView
import okhttp3.OkHttpClient
import java.lang.reflect.Proxy

internal class MediaDocumentPresenterImpl constructor(
  private val okHttpClient: OkHttpClient,
  private val baseUrl: String,
  private val eventBusMediaPlayback: EventBus<MediaPlaybackEventType>
) : BasePresenter<WebPageView>(),
  TestExoView {
  private val mediaUrl: String
    get() {
      // The path is appended as it is, with no separator added: a base of "x/api" and a path of
      // "/media/7" give "x/api/media/7".
      return baseUrl + requireView().getStartUri().encodedPath
    }

  override fun onPlay() {
    eventBusMediaPlayback.post(MediaPlaybackEventType.MediaPlaybackResume)
  }

  override fun onPlayerException(exoPlayerError: ExoPlayerException) {
    // Any other ExoPlayerException subtype posts no failure event, but it still reaches the back
    // navigation below.
    if (exoPlayerError is ExoPlayerException.ExoPlayerSourceException || exoPlayerError is ExoPlayerException.ExoPlayerRendererException || exoPlayerError is ExoPlayerException.ExoPlayerUnexpectedException) {
      eventBusMediaPlayback.post(MediaPlaybackEventType.MediaPlaybackFailure)
    }
    requireView().onBackPressed()
  }

  override fun onEnded() {
    eventBusMediaPlayback.post(MediaPlaybackEventType.MediaPlaybackEnd)
  }

  override fun onPause() {
    eventBusMediaPlayback.post(MediaPlaybackEventType.MediaPlaybackPause)
  }

  // Proxy view whose calls all go to the no-op handler
  override fun createView(): WebPageView {
    return Proxy.newProxyInstance(
      WebPageView::class.java.classLoader,
      arrayOf<Class<*>>(WebPageView::class.java),
      NoopInvocationHandler
    ) as WebPageView
  }

  override fun playVideo() {
    requireView().loadUrl(okHttpClient, mediaUrl)
  }
}
