/*
 * Binds one folder item into a row showing an SVG icon and its name, and sends taps to a
 * FolderRowPresenter resolved through Kodein. The row's own browseContext, passed in at
 * construction, is what that presenter reads when it builds the click event.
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

class FolderRowViewHolder(override val browseContext: BrowseContext, itemView: View)
    : BrowseRowViewHolder<FolderRowView, FolderRowPresenter, ICCMPObject>(itemView), FolderRowView {

    private val rowImage: SVGImageView by bindView(R.id.row_image)
    private val rowTitle: TextView by bindView(R.id.row_title)

    /**
     * Because this is a getter, a new DI.Module is built on each read. The provider binding
     * creates a new FolderRowPresenterImpl per retrieval, wired to the container's
     * EventBus<BrowseAction>.
     */
    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<FolderRowPresenter>() with provider {
                FolderRowPresenterImpl(instance<EventBus<BrowseAction>>())
            }
        }
    override val presenter: FolderRowPresenter by instance()

    fun bindObject(value: ICCMPObject, position: Int) {
        rowImage.setImageAsset(value.iconSvgPath(itemView.context))
        rowTitle.text = value.name

        // The listener captures this bind's value and position and replaces any listener set by an
        // earlier bind, so a recycled row reports only its latest item.
        itemView.setOnClickListener {
            presenter.onFolderClick(value, position)
        }
    }
}
