/*
 * Contract for the user overflow presenter, which drives a view aliased from DownloadView:
 * selecting a user, reading and changing a favourite flag, and exposing privileges and a user id.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.presentation.file.favorite.DownloadView as BrowseUserOverflowView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface BrowseUserOverflowPresenter : MvpPresenter<BrowseUserOverflowView> {
    fun selectUser(user: User)

    fun checkFavorite(id: String)

    fun setFavorite(
        id: String,
        isFavorite: Boolean,
    )

    fun getPrivileges(): List<Privilege>

    fun getUserId(): String
}
