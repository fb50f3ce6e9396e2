/*
 * Loads due tasks from taskManager in one request with no paging and turns them into view items.
 * Each supported task becomes a TaskViewItem, and any unsupported tasks are folded into one group
 * at the end. The injected processor is handed back unchanged as the item mapper.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.encryption.TagsProvider as TaskManager
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.BaseProcessor
import io.reactivex.Single

class TaskBrowseProvider(
        private val taskManager: TaskManager,
        title: String,
        private val providerProcessor: BaseProcessor
) : BaseBrowseProvider2(title) {
    /**
     * Recomputed on each access, so every load gets a new NavValue tied to this provider.
     */
    override val valueFactory: NavValue
        get() = NavValue(browseProvider = this)

    override fun hasMore(): Boolean = false

    override fun loadInitialItems(): Single<NavValue> {
        return taskManager.getDueTasks().map { (supportedTasks, unsupportedTasks) ->
            valueFactory.withBrowseItems(
                    appendTasks(
                            supportedTasks.map { BrowseViewItem.TaskViewItem(it) },
                            unsupportedTasks
                    )
            )
        }
    }

    override fun loadNextPage(): Single<NavValue> {
        throw Exception("Unsupported")
    }

    // Unsupported tasks are shown together as one trailing item.
    private fun appendTasks(
            list: List<BrowseViewItem<*>>,
            unsupportedTasks: List<Task>
    ): List<BrowseViewItem<*>> {
        // Three supported and two unsupported tasks give four items; with no unsupported tasks,
        // the list stays at three.
        return if (unsupportedTasks.isNotEmpty()) {
            list + BrowseViewItem.UnsupportedTasksGroupedViewItem(unsupportedTasks)
        } else {
            list
        }
    }

    /**
     * Returns the same processor instance given to the constructor, so every call shares it.
     */
    override fun createItemMapper(): BaseProcessor {
        return this.providerProcessor
    }
}
