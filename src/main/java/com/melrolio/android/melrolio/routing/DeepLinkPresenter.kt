/*
 * Contract for turning a raw deep-link string into a routing state.
 */
package com.melrolio.android.melrolio.routing

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface DeepLinkPresenter : MvpPresenter<DeepLinkView> {

    fun processDeepLink(deepLink: String)
}
