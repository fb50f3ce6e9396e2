/*
 * Shows one document row: the SVG icon and name of an ICCMPObject, with a tap that goes to the
 * presenter. The presenter comes from Kodein through the diModule binding, which builds
 * DocumentRowPresenterImpl around the browse-action event bus. bind must run for each item shown
 * so that the views and the click listener match that item.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseItemView as DocumentRowPresenter

class DocumentRowViewHolder(
        override val browseContext: BrowseContext, itemView: View
) : BrowseRowViewHolder<DocumentRowView, DocumentRowPresenter, ICCMPObject>(itemView), DocumentRowView {

    private val imageView: SVGImageView by bindView(R.id.row_image)
    private val titleView: TextView by bindView(R.id.row_title)


    /**
     * The getter builds a new module each time it is read.
     */
    override val diModule: DI.Module get() = DI.Module("Module") {
        // A provider binding creates a new presenter each time the binding is resolved.
        bind<DocumentRowPresenter>() with provider {
            val browseEventBus: EventBus<BrowseAction> = instance()
            DocumentRowPresenterImpl(browseEventBus)
        }
    }

    fun bind(value: ICCMPObject, position: Int) {
        imageView.setImageAsset(value.iconSvgPath(itemView.context))
        titleView.text = value.name
        // Each bind replaces the listener, so a recycled row reports its current item and
        // position.
        itemView.setOnClickListener {
            presenter.onItemClicked(value, position)
        }
    }

    /**
     * The instance() delegate fetches the presenter from Kodein the first time it is read.
     */
    override val presenter: DocumentRowPresenter by instance()

}
