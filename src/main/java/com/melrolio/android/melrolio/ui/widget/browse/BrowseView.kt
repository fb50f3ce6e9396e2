/*
 * Declares what a browse screen exposes to its presenter. Commands arrive as ViewAction values
 * through performViewAction, and provider selections and Unit events come back out as Observables.
 * The view also supplies display titles for provider strings and its own BrowseContext.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import io.reactivex.Observable

@Suppress("unused")
interface BrowseView : MvpView {

    sealed class ViewAction {
        data class ProviderDepthChange(val isAtRoot: Boolean) : ViewAction()
        data class ProviderQueryChangeAction(val query: String) : ViewAction()
        /**
         * Carries a stream of NavValue items rather than a finished list, so the view must
         * subscribe to receive them.
         */
        data class BrowseItemListChangedAction(val browseViewItemsObservable: Observable<NavValue>) : ViewAction()
        object NoOpAction : ViewAction()
        data class DisplayErrorAction(val error: BrowseView.ErrorKind) : ViewAction()
    }

    /**
     * GENERIC is the only constant, so every DisplayErrorAction carries this value.
     */
    enum class ErrorKind {
        GENERIC,
    }

    fun performViewAction(viewAction: ViewAction)

    val browseProviderSelectionObservable: Observable<List<String>>

    fun getProviderTitle(provider: String): String

    val navUpExceededObservable: Observable<Unit>

    val browseContext: BrowseContext

    companion object
}
