/*
 * Presenter contract over a DocumentRowView that reacts when the item at a list position is
 * clicked.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface BrowseItemView : MvpPresenter<DocumentRowView> {
    fun onItemClicked(item: ICCMPObject, position: Int)
}
