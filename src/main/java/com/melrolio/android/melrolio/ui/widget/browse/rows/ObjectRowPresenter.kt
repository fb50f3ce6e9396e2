/*
 * Presenter contract bound to GroupRowView, handling a click on an object at a given list
 * position.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ObjectRowPresenter : MvpPresenter<GroupRowView> {
    fun onObjectClick(ccmpObject: ICCMPObject, position: Int)
}
