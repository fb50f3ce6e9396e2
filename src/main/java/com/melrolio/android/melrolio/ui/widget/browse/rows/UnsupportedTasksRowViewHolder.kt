/*
 * View holder for a row that summarises a list of tasks. It shows a pluralised count and forwards
 * row clicks to its presenter. The presenter is UnsupportedTasksPresenter under a local alias. It
 * is bound in diModule to an UnsupportedTasksPresenterImpl built on the browse action event bus
 * and fetched lazily through instance().
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.content.Context
import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import com.melrolio.android.melrolio.ui.widget.browse.rows.UnsupportedTasksPresenter as UnsupportedTasksRowPresenter

class UnsupportedTasksRowViewHolder(
    override val browseContext: BrowseContext,
    itemView: View
) : BrowseRowViewHolder<UnsupportedTasksRowView, UnsupportedTasksRowPresenter, List<Task>>(itemView),
UnsupportedTasksRowView {

    /**
     * This is a getter, so every read builds a new module.
     */
    override val diModule: DI.Module
        get() = DI.Module(name = "Module") {
            bind<UnsupportedTasksRowPresenter>() with provider {
                val browseEventBus = instance<EventBus<BrowseAction>>()
                return@provider UnsupportedTasksPresenterImpl(
                    browseEventBus
                )
            }
        }

    private val titleView by bindView<TextView>(R.id.row_title)
    private val context: Context = itemView.context

    override val presenter: UnsupportedTasksRowPresenter by instance()

    fun bindTasks(value: List<Task>, index: Int) {
        // The size is passed twice: once to pick the plural form and once as the format argument.
        // In English, 1 task picks the one form, and 3 tasks pick the other form filled with 3.
        val text = context.resources.getQuantityString(
            R.plurals.browse_item_row_txt_tasks_to_complete_on_desktop,
            value.size,
            value.size
        )

        titleView.text = text

        // Each bind sets a new listener, replacing the previous one; the clicked list itself is
        // not passed on.
        itemView.setOnClickListener { this.presenter.onUnsupportedTasksClicked() }
    }
}
