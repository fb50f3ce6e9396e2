/*
 * Presenter contract for user rows, receiving the clicked user object and its row index.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface UserRowPresenter: MvpPresenter<UserRowView> {
    fun onUserClick(user: ICCMPObject, i: Int)
}
