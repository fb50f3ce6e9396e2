/*
 * Forwards a click on a task row to the browse event bus as a TaskSelected action. The action
 * carries the view's BrowseContext, the clicked index and the task. requireView is called at click
 * time, so a view must be attached then.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.browse.action.BrowseAction.TaskSelected
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class TaskDueRowPresenter(
        private val browseEventBus: EventBus<BrowseAction>
) : BasePresenter<TaskDueRowView>(),
        TaskRowPresenter {
    /**
     * Builds the view as a proxy whose calls all go to NoopInvocationHandler.
     */
    override fun createView(): TaskDueRowView = Proxy.newProxyInstance(
            TaskDueRowView::class.java.classLoader,
            arrayOf(TaskDueRowView::class.java),
            NoopInvocationHandler
    ) as TaskDueRowView

    override fun onTaskClick(task: Task, index: Int) {
        browseEventBus.post(TaskSelected(requireView().browseContext, index, task))
    }

}
