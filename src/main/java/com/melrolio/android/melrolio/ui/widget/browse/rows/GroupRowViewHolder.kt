/*
 * Row holder that shows an ICCMPObject's SVG icon and name and passes taps to a presenter resolved
 * through Kodein. The holder is itself the GroupRowView. Its diModule binds the presenter type to
 * GroupRowPresenterImpl, so a click travels from itemView to the presenter's onObjectClick.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import com.melrolio.android.melrolio.ui.widget.browse.rows.ObjectRowPresenter as GroupRowPresenter

class GroupRowViewHolder(
        override val browseContext: BrowseContext,
        itemView: View) : BrowseRowViewHolder<GroupRowView, GroupRowPresenter, ICCMPObject>(itemView), GroupRowView {
    private val image: SVGImageView by bindView(R.id.row_image)
    private val title: TextView by bindView(R.id.row_title)
    override val presenter: GroupRowPresenter by instance()
    /**
     * Each bind sets a new click listener that captures this item and position, replacing the
     * listener left from an earlier bind of this recycled view.
     */
    fun bindItem(item: ICCMPObject, position: Int) {
        val context = itemView.context
        image.setImageAsset(item.iconSvgPath(context))
        title.text = item.name
        itemView.setOnClickListener {
            presenter.onObjectClick(item, position)
        }
    }

    /**
     * The getter builds a new module on every read, and provider creates a fresh
     * GroupRowPresenterImpl on each lookup.
     */
    override val diModule: DI.Module get() = DI.Module("GroupRowModule") {
        bind<GroupRowPresenter>() with provider { GroupRowPresenterImpl(instance()) }
    }
}
