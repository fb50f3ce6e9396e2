package com.melrolio.android.melrolio.ui.widget.browse.functionality

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem

/**
 * Basic implementation of [TransformingProvider] that pre- and postpends items.
 */
abstract class AbstractBrowseTransformer : TransformingProvider {

    /**
     * Transform a browse item, given the keys of the currently selected items.
     */
    protected abstract fun transformItem(keys: List<String>, item: BrowseViewItem<*>): BrowseViewItem<*>

    /**
     * Create the key for a selected [BrowseViewItem]; the keys are passed on to [transformItem].
     *
     * @param item Selected item
     * @return Useful key to distinguish a [BrowseViewItem]
     */
    protected abstract fun getItemKey(item: BrowseViewItem<*>): String

    /**
     * The root item to prepend when the selected items are not empty.
     */
    protected abstract val rootItem: BrowseViewItem<*>

    /**
     * Key of this transformer.
     */
    abstract val name: String

    /**
     * Convenience function to transform the [browseItems] using the local [transformItem] function
     * and then merge the transformed results with the existing [selectedItems].
     *
     * @param browseItems Values to be transformed and appended.
     * @param selectedItems Set of values already selected that will be prepended, after the root item.
     *
     * @return Merged list of [BrowseViewItem]s
     */
    protected fun mergeWithSelection(browseItems: Collection<BrowseViewItem<*>>,
                                     selectedItems: Collection<BrowseViewItem<*>>): List<BrowseViewItem<*>> {
        // Root item goes first only when something is selected, so two selected items yield root,
        // both selected, then transformed items.
        val (transformedItems, result) = mapItems(browseItems, selectedItems) to
                (if (selectedItems.isEmpty()) emptyList<BrowseViewItem<*>>()
                else listOf(rootItem) + selectedItems)

        // An empty transformed list means nothing is resolved yet, so a single loading item stands
        // in for content rather than leaving only the selection.
        return when {

            // nothing transformed, append a loading item
            transformedItems.isEmpty() -> result + BrowseViewItem.LoadingViewItem(Unit)

            // append the transformed items
            else -> result + transformedItems
        }
    }

    /**
     * Convenience function to transform the [browseItems] using the local [transformItem]
     * function.
     *
     * @param browseItems Values to be transformed.
     * @param selectedItems Set of values already selected whose keys are passed to [transformItem].
     *
     * @return Transformed list of [BrowseViewItem]s
     */
    protected fun mapItems(browseItems: Collection<BrowseViewItem<*>>,
                           selectedItems: Collection<BrowseViewItem<*>>): List<BrowseViewItem<*>> {

        // keys of the selected items
        val keys = selectedItems.map { getItemKey(it) }
        // Keys are computed once and shared by every call, so each item sees the same selection
        // and output order matches input order.
        return browseItems.map { transformItem(keys, it) }
    }

}
