/*
 * Handles favorite change requests on top of the delete and update behaviour of CcmpItemProcessor.
 * Marking an item favorite leaves the list unchanged and starts a refresh of the browse provider.
 * Unmarking removes the items with the same objectType and id through the inherited delete.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeType
import com.toxicbakery.logging.Arbor

internal class FavoriteProcessor(private val browseDataProvider: BaseBrowseProvider) :
        CcmpItemProcessor() {

    override fun <T: Any> accepts(changeRequest: ChangeRequest<T>) = changeRequest.value is ICCMPObject

    override fun <T: Any> onFavorite(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        // The cast holds because BaseProcessor.process calls onFavorite only when the change type
        // is ChangeType.Favorite.
        val favorite = (changeRequest.changeType as ChangeType.Favorite).favorite
        return updateFavorite(favorite, browseItems, changeRequest)
    }

    private fun <T: Any> updateFavorite(favorite: Boolean, browseItems: List<BrowseViewItem<*>>,
                                       changeRequest: ChangeRequest<T>): List<BrowseViewItem<*>> {
        var result = browseItems

        if (favorite) {
            // Get favorite items to display on favorites page
            refreshFavorites()
        } else {
            // Remove favorite from favorites page
            result = onDelete(browseItems, changeRequest)
        }

        return result
    }

    private fun refreshFavorites(): io.reactivex.disposables.Disposable {
        // The refresh starts on subscribe, and its success or failure is only logged here.
        return browseDataProvider.refresh()
                .subscribe(
                        { Arbor.d("Refreshed favorites after status change.") },
                        { e -> Arbor.e(e, "Error refreshing favorites after status change.") }
                )
    }
}
