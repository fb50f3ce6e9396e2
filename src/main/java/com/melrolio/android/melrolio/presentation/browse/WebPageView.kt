package com.melrolio.android.melrolio.presentation.browse

import android.net.Uri
import com.melrolio.android.melrolio.ui.mvp.MvpView
import m.c0

interface WebPageView : MvpView {
    fun onBackPressed()
    /**
     * Loads the URL with the given HTTP client.
     */
    fun loadUrl(client: c0, url: String)
    fun getStartUri(): Uri
}
