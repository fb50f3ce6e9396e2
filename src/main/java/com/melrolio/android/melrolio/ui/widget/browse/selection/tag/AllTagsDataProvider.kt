/*
 * Supplies the tag browse list as one page. loadInitialPage runs an all-tags search through the
 * repository, wraps each result as a tag view item and puts a single title row built from the
 * constructor's title in front of them. There is no second page: hasMore returns the
 * selectionChanged flag, and loadNextPage throws.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.query.AllTagsSearchQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchResultTagViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.TagAddTitleViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import io.reactivex.Observable
import io.reactivex.Single

class AllTagsDataProvider(
    private val searchManager: SearchRepository,
    private val title: String
) : BaseBrowseProvider() {

    /**
     * Starts as false, so hasMore reports no further pages while it stays unset.
     */
    private var selectionChanged: Boolean = false

    /**
     * Built once on first access and then reused; it holds only the title row.
     */
    private val items by lazy {
        listOf(
            TagAddTitleViewItem(title)
        )
    }

    private fun createAllTagsQuery(): SearchQuery {
        return AllTagsSearchQuery()
    }

    override fun hasMore(): Boolean {
        return selectionChanged
    }

    override val valueFactory: NavValue
        get() = NavValue(browseProvider = this)

    /**
     * The results are collected into one list. An empty search still gives a page that holds just
     * the title row, and a failing search reaches the caller as the Single's error.
     */
    override fun loadInitialPage(): Single<NavValue> {
        return searchManager.search(createAllTagsQuery())
                .flatMapObservable { Observable.fromIterable(it.results) }
                .map { SearchResultTagViewItem(it) }
                .toList()
                .map { itemsList ->
                    valueFactory.withBrowseItems (tagItems + itemsList)
                }
    }

    /**
     * Throws as soon as it is called, rather than returning a Single that fails later.
     */
    override fun loadNextPage(): Single<NavValue> {
        throw Exception("Unsupported")
    }

    private val tagItems: List<BrowseViewItem<*>> get() = items
}
