package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.functionality.AbstractBrowseTransformer
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.util.ObjectPairFactory
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.Subject

class TestFunctionalityProvider(
        private val selectedTestSubject: Subject<List<BrowseViewItem<*>>>,
        private val testDataProvider: TestBrowseDataSource,
        private val title: String
) : AbstractBrowseTransformer() {

    /**
     * Fixed identifier string; the user-facing title comes from getName instead.
     */
    override fun getTitle(): String = "TestFunctionalityProvider"

    override fun getRootItem(): BrowseViewItem<*> = BrowseViewItem.HiddenTitleViewItem("")

    override fun getProvider(): BaseBrowseProvider {
        return testDataProvider
    }

    /**
     * Marks an item as selected when its result id is in idList; items of other types or without
     * an id pass through unchanged.
     */
    override fun transformItem(idList: List<String>, item: BrowseViewItem<*>): BrowseViewItem<*> {
        val listItem = item as? BrowseViewItem.SearchResultTestViewItem
        if (listItem != null) {
            val itemId = listItem.data.result?.id
            // A missing id is matched as an empty string, so it only counts as selected if idList
            // contains an empty string.
            if (idList.contains(itemId ?: "")) {
                return listItem.asSelected()
            }
        }
        return item
    }

    /**
     * Nothing is emitted until the selection subject has produced at least one list, since each
     * item list waits to be paired with a selection.
     */
    override fun getTransformer(): ObservableTransformer<List<BrowseViewItem<*>>, List<BrowseViewItem<*>>> {
        // Combines every emitted item list with the latest selection
        return ObservableTransformer { upstream ->
            upstream.withLatestFrom(selectedTestSubject, ObjectPairFactory).map { pair ->
                val elementList = pair.first
                val selectedList = pair.second
                return@map mapItems(elementList, selectedList)
            }
        }
    }

    override fun getName(): String = title

    /**
     * Assumes every item is a test search result item; any other item type throws a cast
     * exception.
     */
    override fun getItemKey(item: BrowseViewItem<*>): String? =
            (item as BrowseViewItem.SearchResultTestViewItem).data.result?.id
}
