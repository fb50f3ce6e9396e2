/*
 * Binds a task row that shows the subject's icon and name, the task's action text and its due
 * date, and reports taps to a TaskRowPresenter. The holder's Kodein module provides
 * TaskDueRowPresenter, and the date formatter comes from DI under the DATE_FORMAT_DATE tag.
 * Overdue status is checked against the current time twice: once during bind for the date colour,
 * and again in a posted block that sets the date text.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.ccmp.task.getAction
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getColor
import com.melrolio.android.melrolio.util.getColorForReference
import com.melrolio.android.melrolio.util.getString
import java.text.DateFormat
import java.util.Date
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class TaskDueRowHolder(override val browseContext: BrowseContext, itemView: View) : BrowseRowViewHolder<TaskDueRowView, TaskRowPresenter, Task>(itemView), TaskDueRowView {

    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<TaskRowPresenter>() with provider { TaskDueRowPresenter(instance()) }
        }

    private val dateFormat by instance<DateFormat>("DATE_FORMAT_DATE")

    private val rowImage by bindView<SVGImageView>(R.id.row_image)
    private val rowTitle by bindView<TextView>(R.id.row_title)
    private val rowDueOn by bindView<TextView>(R.id.row_action_dueOn)
    private val rowActionText by bindView<TextView>(R.id.tasks_row_action_text)

    override val presenter by instance<TaskRowPresenter>()

    /**
     * A task with no due date counts as not overdue, so its date gets the primary text colour.
     */
    private fun isOverdue(task: Task): Boolean = task.dueOn?.before(Date()) ?: false

    // Overdue tasks show their due date in red, the rest in the theme's primary text colour
    private fun dueOnColor(task: Task): Int =
            if (isOverdue(task)) itemView.getColor(R.color.red)
            else itemView.getColorForReference(android.R.attr.textColorPrimary)

    fun bindTask(value: Task, index: Int) {
        // The icon is picked from a copy of the subject marked PUBLICATION, whatever the subject's
        // own status is. When subject is null, setImageAsset is not called.
        value.subject?.copy(objectStatus = ObjectStatus.PUBLICATION)?.let { subject -> rowImage.setImageAsset(subject.iconSvgPath(itemView.context)) }
        // The title falls back from the subject's name to its document's name, then to an empty
        // string.
        rowTitle.text = value.subject?.name ?: value.subject?.document?.name ?: ""
        rowDueOn.setTextColor(dueOnColor(value))
        rowActionText.text = value.getAction(itemView.context)
        itemView.setOnClickListener {
            presenter.onTaskClick(value, index)
        }
        // This block runs later on the UI thread, so a null dueOn throws there and not inside
        // bindTask. It also reads Date() again, separately from dueOnColor.
        itemView.post {
            val dueOn: Date = value.dueOn
                    ?: throw Exception("Invalid data model, dueOn is required for view")
            val formattedDate = dateFormat.format(dueOn)
            val dueDateTemplate = if (dueOn.before(Date())) R.string.browse_item_row_txt_due_on_date_overdue else R.string.browse_item_row_txt_due_on_date
            rowDueOn.text = itemView.getString(dueDateTemplate, formattedDate)
        }
    }
}
