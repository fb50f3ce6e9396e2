/*
 * Shows one tag per list row with its icon and name, and forwards row clicks to a presenter that
 * posts the selection. The holder is its own TagRowView, so the presenter reads the browse context
 * from it. The presenter is resolved through Kodein from the module declared here.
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
import com.melrolio.android.melrolio.ui.widget.browse.rows.ObjectRowPresenter2 as ObjectRowPresenter

class TagRowViewHolder(override val browseContext: BrowseContext, itemView: View) : BrowseRowViewHolder<TagRowView, ObjectRowPresenter, ICCMPObject>(itemView), TagRowView {

    private val rowImage by bindView<SVGImageView>(R.id.row_image)
    private val rowTitle by bindView<TextView>(R.id.row_title)

    override val presenter by instance<ObjectRowPresenter>()

    /**
     * A new module is built on every read, and its provider creates a new presenter on each
     * lookup.
     */
    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<ObjectRowPresenter>() with provider { TagRowPresenterImpl(instance()) }
        }

    fun bind(value: ICCMPObject, position: Int) {
        rowImage.setImageAsset(value.iconSvgPath(itemView.context))

        rowTitle.text = value.name

        // The listener is replaced on each bind, so a recycled holder reports its latest value and
        // position.
        itemView.setOnClickListener {
            presenter.onObjectClick(value, position)
        }
    }
}
