/*
 * Adapts the test search provider for selection. getTransformer pairs each item list from upstream
 * with the latest list in selectedTestSubject and passes both to mapItems from the base class.
 * transformItem marks a search-result test item as selected when its id is in the given list, and
 * getItemKey yields that same id. withLatestFrom drops any upstream list that arrives before the
 * subject has emitted once.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.functionality.AbstractBrowseTransformer
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.util.ObjectPairFactory

class TestFunctionalityProvider(
        private val selectedTestSubject: io.reactivex.subjects.Subject<List<BrowseViewItem<*>>>,
        private val testDataProvider: TestBrowseDataSource,
        override val title: String
) : AbstractBrowseTransformer() {

    /**
     * The root is a hidden title with empty text, and a new one is built on each access.
     */
    override val rootItem: BrowseViewItem<*> get() = BrowseViewItem.HiddenTitleViewItem("")

    override val provider: BaseBrowseProvider
        get() = testDataProvider

    /**
     * For example, with idList ["a", "b"] an item whose result id is "b" comes back from
     * asSelected, while one with id "c" or a non-test item comes back unchanged. A null id is
     * checked as "", so it matches only if idList contains "".
     */
    override fun transformItem(idList: List<String>, item: BrowseViewItem<*>): BrowseViewItem<*> {
        val listItem = item as? BrowseViewItem.SearchResultTestViewItem
        if (listItem != null) {
            val itemId = listItem.value.result?.id
            if (idList.contains(itemId ?: "")) {
                return listItem.asSelected()
            }
        }
        return item
    }

    override fun getTransformer(): io.reactivex.ObservableTransformer<List<BrowseViewItem<*>>, List<BrowseViewItem<*>>> {
        // Combines every emitted item list with the latest selection
        return io.reactivex.ObservableTransformer { upstream ->
            upstream.withLatestFrom<List<BrowseViewItem<*>>, Pair<Any, Any>>(selectedTestSubject, ObjectPairFactory).map { pair ->
                @Suppress("UNCHECKED_CAST")
                val elementList = pair.first as List<BrowseViewItem<*>>
                @Suppress("UNCHECKED_CAST")
                val selectedList = pair.second as List<BrowseViewItem<*>>
                return@map mapItems(elementList, selectedList)
            }
        }
    }

    /**
     * Fixed identifier string; the user-facing title is the title.
     */
    override val name: String get() = "TestFunctionalityProvider"

    /**
     * Only search-result test items are accepted here; any other type fails the cast. A missing
     * result or id gives "".
     */
    override fun getItemKey(item: BrowseViewItem<*>): String =
            (item as BrowseViewItem.SearchResultTestViewItem).value.result?.id.orEmpty()
}
