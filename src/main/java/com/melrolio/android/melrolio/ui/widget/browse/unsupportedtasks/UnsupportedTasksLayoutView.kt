/*
 * Defines what the presenter may do with the view and read from it: the presenter pushes
 * ViewAction values through performViewAction and reads browseContext and
 * selectionProviderObservable to find the provider that should be shown.
 */
package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.functionality.BrowseContract
import io.reactivex.Observable

/**
 * The view driven by [UnsupportedTasksViewPresenter].
 */
interface UnsupportedTasksLayoutView : MvpView {

    sealed class ViewAction {

        object DisplayNothing : ViewAction()

        data class DisplayItemList(val itemList: List<BrowseViewItem<*>>): ViewAction()
    }

    fun performViewAction(viewAction: ViewAction)

    val browseContext: BrowseContext
    /**
     * Each emission makes the presenter switch providers, while refresh and sync act on the first
     * emission only.
     */
    val selectionProviderObservable: Observable<BrowseContract>
}
