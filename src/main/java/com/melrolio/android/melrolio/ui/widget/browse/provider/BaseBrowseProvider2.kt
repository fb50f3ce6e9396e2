/*
 * Makes the first page of every subclass start with a hidden title row: loadInitialPage is final,
 * so subclasses supply only their own rows through loadInitialItems.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import io.reactivex.Single

abstract class BaseBrowseProvider2(val title: String) : BaseBrowseProvider() {
    // Puts a hidden title item in front of the loaded items
    final override fun loadInitialPage(): Single<NavValue> {
        // For loaded rows [A, B] the page becomes [HiddenTitle(title), A, B]; an empty result
        // still yields the single title row.
        return loadInitialItems()
            .map { navValue ->
                navValue.withBrowseItems(
                    listOf(BrowseViewItem.HiddenTitleViewItem(title)) + navValue.browseItems
                )
            }
    }
    /**
     * Return only the provider's own rows, since the title row is added by loadInitialPage.
     */
    protected abstract fun loadInitialItems(): Single<NavValue>
}
