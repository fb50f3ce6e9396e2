/*
 * Presenter contract for a WebPageView that also receives ExoPlayer error and play callbacks and
 * can be told to start video playback.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.exo.ExoPlayerErrorListener
import com.melrolio.android.melrolio.exo.ExoPlayerPlayListener
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.WebPageView

interface TestExoView :
    MvpPresenter<WebPageView>,
    ExoPlayerErrorListener,
    ExoPlayerPlayListener {
    fun playVideo()
}
