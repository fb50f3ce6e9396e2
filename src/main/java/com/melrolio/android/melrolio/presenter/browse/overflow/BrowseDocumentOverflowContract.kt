package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.file.favorite.FavoriteView as BrowseDocumentOverflowView

/**
 * Define the MVP presenter contract for the browse document overflow.
 *
 */
interface BrowseDocumentOverflowContract : MvpPresenter<BrowseDocumentOverflowView> {
    /**
     * Track the overflow having been opened.
     */
    fun trackOverflowOpened()

    /**
     * Privileges the current user holds, read when the overflow decides which actions to offer.
     */
    val privileges: List<Privilege>

    fun loadFavoriteState(documentId: String)

    /**
     * Passing true adds the document as a favorite and false removes it.
     */
    fun setFavorite(documentId: String, isFavorite: Boolean)

    /**
     * Key of the currently selected site.
     */
    val siteKey: String
}
