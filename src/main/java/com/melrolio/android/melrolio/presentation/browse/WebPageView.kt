/*
 * Web page view contract: it supplies a start Uri, handles back presses, and loads a URL through a
 * given OkHttpClient.
 */
package com.melrolio.android.melrolio.presentation.browse

import android.net.Uri
import com.melrolio.android.melrolio.ui.mvp.MvpView
import okhttp3.OkHttpClient

interface WebPageView : MvpView {
    fun onBackPressed()
    fun loadUrl(client: OkHttpClient, url: String)
    fun getStartUri(): Uri
}
