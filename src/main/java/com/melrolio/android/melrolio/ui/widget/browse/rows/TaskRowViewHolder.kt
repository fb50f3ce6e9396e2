/*
 * Binds a Task into a row showing its subject's icon, a title and an action label, and sends taps
 * to a TaskNotDueRowPresenter resolved through Kodein. The class is open, and it acts as its own
 * SearchRowContract view, carrying the browseContext given at construction.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.ccmp.task.getAction
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

open class TaskRowViewHolder(override val browseContext: BrowseContext, itemView: View)
    : BrowseRowViewHolder<SearchRowContract, TaskNotDueRowPresenter, Task>(itemView), SearchRowContract {

    private val rowImage: SVGImageView by bindView(R.id.row_image)
    private val rowTitle: TextView by bindView(R.id.row_title)
    private val actionText: TextView by bindView(R.id.tasks_row_action_text)

    /**
     * Rebuilt on every read. Each retrieval of the presenter yields a new
     * TaskNotDueRowPresenterImpl fed with the container's EventBus<BrowseAction>.
     */
    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<TaskNotDueRowPresenter>() with provider {
                TaskNotDueRowPresenterImpl(instance<EventBus<BrowseAction>>())
            }
        }

    override val presenter: TaskNotDueRowPresenter by instance()

    fun bindObject(value: Task, position: Int) {
        // The icon is always drawn as for a published subject
        value.subject?.copy(objectStatus = ObjectStatus.PUBLICATION)?.apply {
            rowImage.setImageAsset(this.iconSvgPath(itemView.context))
        }
        // Falls back from the subject's name to the subject document's name, and to an empty
        // string if the subject, the document or that name is null.
        rowTitle.text = value.subject?.name ?: value.subject?.document?.name.orEmpty()
        actionText.text = value.getAction(itemView.context)

        itemView.setOnClickListener {
            presenter.onTaskClicked(value, position)
        }
    }
}
