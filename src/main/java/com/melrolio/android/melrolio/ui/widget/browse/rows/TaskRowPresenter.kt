/*
 * Presenter contract for task rows, bound to TaskDueRowView, handling a tapped task and its
 * position.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface TaskRowPresenter : MvpPresenter<TaskDueRowView> {
    fun onTaskClick(task: Task, position: Int)
}
