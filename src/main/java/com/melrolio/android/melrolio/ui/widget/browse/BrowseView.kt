package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import j.a.q

@Suppress("unused")
interface BrowseView : MvpView {

    /**
     * Actions the presenter pushes to the view; NoOpAction leaves the view unchanged.
     */
    sealed class ViewAction {
        data class ProviderDepthChange(val isAtRoot: Boolean) : ViewAction()
        data class ProviderQueryChange(val query: String) : ViewAction()
        /**
         * Hands the view a stream of NavValue items to show rather than a fixed list.
         */
        data class BrowseItemListChanged(val observable: q<NavValue>) : ViewAction()
        object NoOpAction : ViewAction()
        data class DisplayError(val error: BrowseView.ErrorKind) : ViewAction()
    }

    enum class ErrorKind {
        GENERIC,
    }

    fun dispatchViewAction(viewAction: ViewAction)

    /**
     * Emits the list of selected provider strings each time the selection changes.
     */
    fun getBrowseProviderSelectionObservable(): q<List<String>>

    fun getProviderTitle(provider: String): String

    /**
     * Emits when navigating up is attempted past the top level.
     */
    fun getNavUpExceededObservable(): q<Unit>

    fun getBrowseContext(): BrowseContext

    companion object
}
