/*
 * Implements TaskNotDueRowPresenter by posting BrowseAction.TaskSelected to the browse event bus
 * when a task row is clicked. createView returns a reflection proxy of the aliased view interface
 * whose calls all go to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchRowContract as TaskNotDueRowView

class TaskNotDueRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<TaskNotDueRowView>(), TaskNotDueRowPresenter {
    override fun createView(): TaskNotDueRowView {
        return Proxy.newProxyInstance(
                TaskNotDueRowView::class.java.classLoader,
                arrayOf(TaskNotDueRowView::class.java),
                NoopInvocationHandler
        ) as TaskNotDueRowView
    }

    override fun onTaskClicked(task: Task, index: Int) {
        // browseContext is read from the view attached at click time, while task and index pass
        // through unchanged.
        browseEventBus.post(BrowseAction.TaskSelected(view.browseContext, index, task))
    }
}
