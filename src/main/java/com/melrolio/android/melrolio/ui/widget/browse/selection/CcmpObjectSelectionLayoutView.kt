/*
 * Defines the contract between the selection presenter and its view: the view supplies a browse
 * context and a stream of selected providers, and it receives rendering instructions as ViewAction
 * values through dispatchAction.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.functionality.BrowseContract
import io.reactivex.Observable

interface CcmpObjectSelectionLayoutView : MvpView {

    sealed class ViewAction {
        data class SetTitle(val title: String) : ViewAction()

        data class DisplayItemList(val itemList: List<BrowseViewItem<*>>) : ViewAction()

        object ShowLoading : ViewAction()

        object HideLoading : ViewAction()

        object ShowError : ViewAction()

        object ShowEmpty : ViewAction()
    }

    /**
     * Each emission switches the presenter to that provider, and the first value is also the
     * target for refresh and sync.
     */
    val selectionProviderObservable: Observable<BrowseContract>

    val browseContext: BrowseContext

    fun dispatchAction(viewAction: ViewAction)

    fun setSearchHint(id: Int)
}
