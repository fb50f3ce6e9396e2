/*
 * Defines a view contract in which every UI change reaches the view through one dispatch call
 * carrying a sealed ViewAction. Loading and search failures, along with save failures, arrive as a
 * DisplayError wrapping an ErrorType.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.distributions.SecurityDistributionFilter
import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem

interface DocumentView : MvpView {

    val browseContext: BrowseContext

    /**
     * This is the single entry point: callers describe each change as a ViewAction value instead
     * of calling separate view methods.
     */
    fun dispatch(viewAction: ViewAction)

    /**
     * Because the class is sealed, a Kotlin when over ViewAction can be exhaustive without an else
     * branch.
     */
    sealed class ViewAction {

        // The refreshing flags for the distribution list and for search are separate actions, so
        // each state is set independently.
        data class SetSecurityDistributionsRefreshing(val isRefreshing: Boolean) : ViewAction()
        data class SetSearchRefreshing(val isRefreshing: Boolean) : ViewAction()

        data class SetSecurityDistributions(val securityDistributions: List<SecurityDistribution>) : ViewAction()
        data class SetSearchResults(val searchResults: List<BrowseViewItem<*>>) : ViewAction()

        data class ViewSearchedSecurityDistribution(val securityDistribution: SecurityDistribution) : ViewAction()

        data class UpdatePending(val securityDistribution: SecurityDistribution) : ViewAction()

        // Initialize and Dismiss carry no data, so each is a singleton object.
        object Initialize : ViewAction()
        data class ReturnedFromSecurityDistributionFilter(val filter: SecurityDistributionFilter) : ViewAction()
        object Dismiss : ViewAction()

        data class DisplayError(val errorType: ErrorType) : ViewAction()
    }

    enum class ErrorType {
        FAILED_TO_LOAD_DATA,
        FAILED_TO_SEARCH,
        FAILED_TO_SAVE
    }
}
