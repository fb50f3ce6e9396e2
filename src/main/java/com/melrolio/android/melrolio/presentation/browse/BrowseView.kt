/*
 * Defines the browse screen's view contract, in which data flows both ways. The view emits the
 * user's navigation choices through observeViewEvents. Loading state and folder listings come back
 * in through onViewEvent, and browse actions through onBrowseEvent.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.events.UserEventListener
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.ui.mvp.MvpView
import io.reactivex.Observable

interface BrowseView : MvpView, UserEventListener {
    /**
     * isProviderBacked defaults to true and no entry below overrides it, so every entry reports
     * true.
     */
    enum class BrowseNavigationEvent(
        val isProviderBacked: Boolean = true
    ) {
        TASKS,
        FAVORITES,
        DOCUMENTS,
        CONTENT_HUB,
        GROUPS
    }

    /**
     * ViewEventNone carries no data, DataLoading toggles a loading indicator, and
     * FolderContentReturned pairs a folder with its listed content.
     */
    sealed class ViewEvent {
        object ViewEventNone : ViewEvent()
        data class DataLoading(val isLoading: Boolean) : ViewEvent()
        data class FolderContentReturned(
            val folder: Folder,
            val content: List<FolderContent>
        ) : ViewEvent()
    }

    fun observeViewEvents(): Observable<BrowseNavigationEvent>
    fun onViewEvent(viewEvent: ViewEvent)
    fun onBrowseEvent(browseEvent: BrowseAction)

}
