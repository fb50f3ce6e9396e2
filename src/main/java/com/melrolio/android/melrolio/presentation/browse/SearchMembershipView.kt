/*
 * Defines a view for searching and editing memberships. It receives ViewEvent commands for load,
 * save, back and dismiss. It also receives search results and current memberships as list-carrying
 * events, and takes BrowseAction events through onBrowseEvent.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.events.UserEventListener
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SearchMembershipView : MvpView, UserEventListener {
    sealed class ViewEvent {
        object ViewEventLoad: ViewEvent()
        object ViewEventSave : ViewEvent()
        object ViewEventBack : ViewEvent()
        object ViewEventDismiss : ViewEvent()
        data class SetSearchData(val searchResults: List<SearchResult>) : ViewEvent()
        data class SetMembershipData(val memberships: List<LinkableCCMPObject>) : ViewEvent()

    }
    /**
     * This nested ViewState is separate from the package-level ViewState enum. Its entries cover
     * viewing, searching, each with an empty variant, saving, three kinds of error, and a
     * cancel-confirmation alert.
     */
    enum class ViewState {
        VIEW, VIEW_EMPTY,  SEARCH, SEARCH_EMPTY, SAVING, ERROR_LOAD, ERROR_SEARCH, ERROR_SAVE,ALERT_CONFIRM_CANCEL
    }

    fun onViewEvent(viewEvent: ViewEvent)
    fun onBrowseEvent(browseEvent: BrowseAction)
}
