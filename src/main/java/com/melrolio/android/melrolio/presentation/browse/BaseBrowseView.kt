/*
 * Marker contract for browse views; it adds no members to MvpView.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface BaseBrowseView: MvpView {

}
