package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest

/**
 * Handles the [ChangeRequest] events raised by [ICCMPObject] updates.
 *
 * Object changes replace [com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem] objects
 * that match the change object ID.
 *
 */
class ObjectChangeHandler : BaseProcessor() {

    /**
     * @return true when the change request value is an [ICCMPObject]
     */
    override fun <T : Any> accepts(changeRequest: ChangeRequest<T>): Boolean {
        // Accepting any ICCMPObject is what makes the casts in onDelete and onUpdate valid.
        return changeRequest.value is ICCMPObject
    }

    /**
     * Removes all [BrowseViewItem.GroupViewItem] and [BrowseViewItem.UserViewItem] objects that match the `changeRequest` value ID.
     */
    override fun <T : Any> onDelete(
        browseItems: List<BrowseViewItem<*>>,
        changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        val filtered = mutableListOf<BrowseViewItem<*>>()
        // An item is kept only when it matches neither as a group nor as a user. On an empty list
        // the result is empty.
        browseItems.forEach { item ->
            if (!item.matchesFolder(changeRequest.value as ICCMPObject) &&
                !item.matchesItem(changeRequest.value as ICCMPObject)
            ) {
                filtered += item
            }
        }
        return filtered
    }

    /**
     * Copies [com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem] objects
     * with updated ICCMP data.
     */
    override fun <T : Any> onUpdate(
        browseItems: List<BrowseViewItem<*>>,
        changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        val updatedItems: List<BrowseViewItem<*>> = browseItems.map { item ->
            val changeObject = changeRequest.value as ICCMPObject
            when {
                // The cast is safe because matchesFolder only returns true for a GroupViewItem.
                // The whole value is replaced by the change object, not merged.
                item.matchesFolder(changeObject) -> (item as BrowseViewItem.GroupViewItem).copy(value = changeObject)
                // The group check runs first, but since an item cannot be both types the order
                // does not change the result.
                item.matchesItem(changeObject) -> (item as BrowseViewItem.UserViewItem).copy(value = changeObject)
                else -> item
            }
        }
        return updatedItems
    }
}
