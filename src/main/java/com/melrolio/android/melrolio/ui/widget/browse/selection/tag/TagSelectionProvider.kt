/*
 * Marks browse items as selected in a browse of tags, combining each emitted item list with the
 * latest set of selected items and heading the list with a title item.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.functionality.AbstractBrowseTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.Subject

/**
 * [AbstractBrowseTransformer] implementation that handles displaying TAG selection functionality
 * in a browse. Specifically, highlighting searched tags that have been selected.
 */
class TagSelectionProvider(
    private val selectedTagsSubject: Subject<Set<BrowseViewItem<*>>>,
    allTagsDataProvider: AllTagsDataProvider,
    override val title: String,
    private val selectedItemsHeader: String
) : AbstractBrowseTransformer() {
    override val provider: AllTagsDataProvider = allTagsDataProvider

    override val name: String
        get() = "TagsFunctionalityProvider"

    override fun getTransformer(): ObservableTransformer<List<BrowseViewItem<*>>, List<BrowseViewItem<*>>> {
        return ObservableTransformer {
            // withLatestFrom emits only when a new item list arrives, and drops lists that come
            // before selectedTagsSubject has produced any set.
            it.withLatestFrom(selectedTagsSubject)
                .map { (browseItems, selectedItems) ->
                    mergeWithSelection(browseItems, selectedItems)
                }
        }
    }

    override val rootItem: BrowseViewItem<*>
        get() = BrowseViewItem.DisplayedTitleViewItem(selectedItemsHeader)

    override fun getItemKey(item: BrowseViewItem<*>): String {
        // Casts without a check, so any item other than SearchResultTagViewItem throws; a missing
        // result or id falls back to the item's toString.
        return (item as BrowseViewItem.SearchResultTagViewItem).value.result?.id ?: item.toString()
    }

    override fun transformItem(idList: List<String>, item: BrowseViewItem<*>): BrowseViewItem<*> {
        var mutatedItem = item

        if (item is BrowseViewItem.SearchResultTagViewItem) {
            // Items without a result id use an empty id, which is matched only if idList holds an
            // empty string; other item types pass through unchanged.
            val id = item.value.result?.id ?: ""

            if (idList.contains(id)) {
                mutatedItem = item.asSelected()
            }
        }

        return mutatedItem
    }
}
