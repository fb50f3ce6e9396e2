package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest

/**
 * Handles the [ChangeRequest] events raised by task subject updates.
 *
 * Object changes update the subject name of the
 * [com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.TaskViewItem] objects
 * whose subject matches the change object ID.
 *
 */
class TaskSubjectUpdateHandler : BaseProcessor() {

    /**
     * Keeps the task's subject ID and other fields and replaces only the name. A Task change
     * supplies its subject's name, falling back to its own name when that is null. A task with no
     * subject stays without one.
     */
    private fun Task.withSubjectName(other: ICCMPObject) = copy(
        subject = subject?.copy(
            name = (other as? Task)?.subject?.name ?: other.name
        )
    )

    /**
     * @return true when the change request value is an [ICCMPObject]
     */
    override fun <T : Any> accepts(changeRequest: ChangeRequest<T>): Boolean {
        // Any ICCMPObject is accepted, so the unchecked casts in onDelete and onUpdate rely on
        // this check running first.
        return changeRequest.value is ICCMPObject
    }

    /**
     * Removes any [com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.TaskViewItem] objects that match the `changeRequest` value ID.
     */
    override fun <T : Any> onDelete(
        browseItems: List<BrowseViewItem<*>>,
        changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        val updatedItems: MutableList<BrowseViewItem<*>> = mutableListOf()
        browseItems.forEach { item ->
            val changeObject = changeRequest.value as ICCMPObject
            // Items that are not TaskViewItems never match, so they always survive the filter.
            if (!item.matchesTask(changeObject)) {
                updatedItems += item
            }
        }
        return updatedItems
    }

    /**
     * Copies [com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.TaskViewItem] objects
     * with updated ICCMP data.
     */
    override fun <T : Any> onUpdate(
        browseItems: List<BrowseViewItem<*>>,
        changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        // Non-matching items keep their position and identity. Only matching tasks are replaced by
        // copies.
        val updatedItems: List<BrowseViewItem<*>> = browseItems.map { item ->
            val changeObject = changeRequest.value as ICCMPObject
            when {
                // The cast cannot fail here because matchesTask only returns true for a
                // TaskViewItem.
                item.matchesTask(changeObject) ->
                    (item as BrowseViewItem.TaskViewItem).copy(value = item.value.withSubjectName(changeObject))
                else -> item
            }
        }
        return updatedItems
    }

    /**
     * Refreshing removes the matching task items, as a delete does.
     */
    override fun <T : Any> onRefresh(
        browseItems: List<BrowseViewItem<*>>,
        changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> = onDelete(browseItems, changeRequest)
}
