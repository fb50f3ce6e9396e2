/*
 * Contract for the group overflow presenter over the aliased ShareView. It covers loading and
 * toggling favorite state, reading privileges and deleting a group, each keyed by a string id.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.file.favorite.ShareView as BrowseGroupOverflowView

interface BrowseGroupOverflowContract : MvpPresenter<BrowseGroupOverflowView> {

    fun loadFavoriteState(id: String)

    fun setFavorite(id: String, favorite: Boolean)

    fun getPrivileges(): List<Privilege>

    fun deleteGroup(groupId: String)
}
