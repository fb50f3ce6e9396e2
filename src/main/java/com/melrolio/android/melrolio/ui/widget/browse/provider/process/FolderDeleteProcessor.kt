package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import com.toxicbakery.logging.Arbor

/**
 * Visitor responsible for accepting a [ChangeType.Delete] where a [Folder] has been deleted.
 * Deleting a folder refreshes the browse data instead of removing the item.
 */
internal class FolderDeleteProcessor(private val browseDataProvider: BaseBrowseProvider) :
        CcmpItemProcessor() {

    /**
     * For a Folder the list is returned unchanged and a refresh replaces the data instead.
     */
    override fun <T: Any> onDelete(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        var result = browseItems

        val data = changeRequest.value

        if (data is Folder) {
            // Folder was deleted, refresh the browse data
            refreshFolder()
        } else {
            // Otherwise, run usual delete
            result = super.onDelete(browseItems, changeRequest)
        }

        return result
    }

    /**
     * Subscribes to the provider refresh and only logs the outcome; the returned handle is ignored
     * by onDelete.
     */
    private fun refreshFolder(): io.reactivex.disposables.Disposable {
        return browseDataProvider.refresh()
                .subscribe(
                        { Arbor.d("Refreshed folder after deletion.") },
                        { Arbor.d("Error refreshing folder after deletion.") }
                )
    }
}
