package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

/**
 * Specifies the behaviors that the Presenter of a browse row should provide.
 */
interface BrowseRowPresenter : MvpPresenter<SearchSuggestionRowView> {
    /**
     * Should be invoked when the User selects a row.
     *
     * @param item The data that is held by the selected browse row.
     * @param itemPosition The position of item.
     */
    fun onRowSelected(item: String, itemPosition: Int)
}
