/*
 * Lists the second component of taskManager.getDueTasks() as individual UnsupportedTaskViewItem
 * entries, all in one load with no paging.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.encryption.TagsProvider as TaskManager
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import io.reactivex.Single

class DueTaskBrowseProvider(private val taskManager: TaskManager) : BaseBrowseProvider() {
    override val valueFactory: NavValue
        get() = NavValue(browseProvider = this)

    override fun loadInitialPage(): Single<NavValue> {
        // The first component is discarded, and each remaining task becomes its own item, so three
        // such tasks give three rows.
        return taskManager.getDueTasks().map { (_, unsupportedTasks) ->
            valueFactory.withBrowseItems(
                    unsupportedTasks.map { BrowseViewItem.UnsupportedTaskViewItem(it) }
            )
        }
    }

    /**
     * hasMore always reports false, and calling this throws instead of returning an empty page.
     */
    override fun loadNextPage(): Single<NavValue> {
        throw Exception("Unsupported")
    }

    override fun hasMore(): Boolean = false
}
