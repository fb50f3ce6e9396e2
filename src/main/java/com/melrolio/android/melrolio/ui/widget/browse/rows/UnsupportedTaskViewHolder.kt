/*
 * Shows a `Task` in a row with a type icon, a title and an action text. `ListRowPresenter` is used
 * under the `UnsupportedTaskRowPresenter` alias. `diModule` binds that alias to a new
 * `UnsupportedTaskPresenterImpl` each time it is resolved. Unlike the search row, `bindItem`
 * attaches no click listener, so the row only displays data.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.ccmp.task.getAction
import com.melrolio.android.melrolio.models.ccmp.task.getTypeSvgPath
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import com.melrolio.android.melrolio.ui.widget.browse.rows.ListRowPresenter as UnsupportedTaskRowPresenter

/** ViewHolder that shows a [Task] in an unsupported task row. */
class UnsupportedTaskViewHolder(
    override val browseContext: BrowseContext,
    itemView: View
) : BrowseRowViewHolder<UnsupportedTaskRowView, UnsupportedTaskRowPresenter, Task>(itemView),
    UnsupportedTaskRowView {

    private val rowImage: SVGImageView by bindView(R.id.row_image)
    private val rowTitle: TextView by bindView(R.id.row_title)
    private val actionText: TextView by bindView(R.id.tasks_row_action_text)

    /**
     * Resolved by Kodein against the `UnsupportedTaskRowPresenter` binding declared in `diModule`.
     */
    override val presenter: UnsupportedTaskRowPresenter by instance()

    override val diModule: DI.Module get() = DI.Module("Module") {
        bind<UnsupportedTaskRowPresenter>() with provider { UnsupportedTaskPresenterImpl() }
    }

    fun bindItem(value: Task, position: Int) {
        rowImage.setImageAsset(value.getTypeSvgPath(itemView.context))
        // The title tries the subject's name first, then its document's name, then empty text. For
        // example, a null subject name with document "Report.pdf" shows "Report.pdf", and a null
        // subject shows empty text.
        rowTitle.text = value.subject?.name ?: value.subject?.document?.name ?: ""
        actionText.text = value.getAction(itemView.context)
    }
}
