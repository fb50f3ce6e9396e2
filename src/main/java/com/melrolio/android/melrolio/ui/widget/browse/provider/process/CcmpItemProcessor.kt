/*
 * Applies delete and update change requests to browse items whose value is an ICCMPObject, and
 * accepts only requests whose value is one. BaseProcessor.process picks the handler from the
 * change type, and favorite and refresh requests return the list unchanged. Delete builds a new
 * list without the matching items, while update keeps every item and changes the matching objects
 * in place.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest

/**
 * Visitor that processing [ChangeRequest]s that conveys the state of a [ICCMPObject].
 *
 */
internal open class CcmpItemProcessor internal constructor() : BaseProcessor() {

    /**
     * Handles a callback transactions for a [ICCMPObject] associated with the supplied [item]
     */
    private fun applyToItem(item: BrowseViewItem<*>, callback: (ICCMPObject) -> Unit): BrowseViewItem<*> {

        (item as BrowseViewItem<*>).let {
            val obj = item.value

            // Items whose value is not an ICCMPObject are passed through without running the
            // callback.
            if (obj is ICCMPObject) callback(obj)
        }

        return item
    }

    override fun <T: Any> accepts(changeRequest: ChangeRequest<T>) = changeRequest.value is ICCMPObject

    override fun <T: Any> onDelete(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        val result = ArrayList<BrowseViewItem<*>>()

        browseItems.forEach { item ->
            (item as BrowseViewItem<*>).let {
                val obj = item.value
                val changed = changeRequest.value

                // An item is dropped only when both values are ICCMPObjects with the same
                // objectType and id. For example, a request for type A id 5 removes every A/5 item
                // but keeps A/6 and B/5.
                val doAdd =
                    !(obj is ICCMPObject && changed is ICCMPObject) ||
                            !(obj.objectType == changed.objectType && obj.id == changed.id)

                if (doAdd) result.add(item)
            }
        }

        return result
    }

    override fun <T : Any> onUpdate(
        browseItems: List<BrowseViewItem<*>>,
        changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        val result = ArrayList<BrowseViewItem<*>>(browseItems.size)

        browseItems.forEach { browseItem ->
            if (changeRequest.value is ICCMPObject) {
                // Update the item in place if the change request value is an ICCMPObject
                applyToItem(browseItem) { obj ->
                    val value = changeRequest.value as ICCMPObject

                    // This matches on id alone, and the fields are written onto the item's own
                    // object, so the change shows through every list that holds it.
                    if (obj.id == value.id) {
                        obj.name = value.name
                        obj.objectType = value.objectType
                        obj.objectStatus = value.objectStatus
                    }
                }
            }

            result.add(browseItem)
        }

        return result
    }
}
