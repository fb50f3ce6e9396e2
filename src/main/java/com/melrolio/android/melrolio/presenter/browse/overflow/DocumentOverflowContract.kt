/*
 * Declares a presenter contract over LikeView for loading and setting a document's favorite state
 * and for reading privileges through a function rather than a property.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.file.favorite.LikeView

/**
 * Favorite state and privileges for an overflow sheet.
 */
interface DocumentOverflowContract : MvpPresenter<LikeView> {
    fun loadFavoriteState(documentId: String)

    fun setFavorite(documentId: String, isFavorite: Boolean)

    fun getPrivileges(): List<Privilege>
}
