/*
 * Presenter contract for object rows with a TagRowView, receiving clicked objects and positions.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ObjectRowPresenter2: MvpPresenter<TagRowView> {
    fun onObjectClick(obj: ICCMPObject, position: Int)
}
