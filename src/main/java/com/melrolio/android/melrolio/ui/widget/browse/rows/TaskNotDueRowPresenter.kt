/*
 * Defines the presenter for not-yet-due task rows, with SearchRowContract, aliased as
 * TaskNotDueRowView, as its view and one click callback.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchRowContract as TaskNotDueRowView

interface TaskNotDueRowPresenter : MvpPresenter<TaskNotDueRowView> {
    fun onTaskClicked(task: Task, index: Int)
}
