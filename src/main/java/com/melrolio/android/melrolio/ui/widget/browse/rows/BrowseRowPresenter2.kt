/*
 * Presenter contract for TagAddTitleRowView, adding no methods to MvpPresenter.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface BrowseRowPresenter2 : MvpPresenter<TagAddTitleRowView> {
}
