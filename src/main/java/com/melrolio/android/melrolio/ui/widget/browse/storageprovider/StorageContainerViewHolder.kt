/*
 * Binds one storage container item into a browse list row: it shows a folder or document icon, the
 * name and an optional breadcrumb line, and forwards row taps to the injected presenter. The
 * holder is itself the row view, so the presenter reads its browse context when posting events.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowViewHolder
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

class StorageContainerViewHolder(
    override val browseContext: BrowseContext,
    itemView: View
) :
    BrowseRowViewHolder<StorageContainerRowView, StorageContainerPresenter, BrowseViewItem.StorageProviderContentViewItem>(
        itemView
    ),
    StorageContainerRowView {

    /**
     * Shares the single top-level storageContainerModule, so every holder resolves its presenter
     * from the same bindings.
     */
    override val diModule: DI.Module
        get() = storageContainerModule
    private val imageView: SVGImageView by bindView(R.id.row_image)
    private val titleView: TextView by bindView(R.id.row_title)
    private val breadcrumbsView: TextView by bindView(R.id.row_breadcrumbs)
    override val presenter: StorageContainerPresenter by instance()

    fun bind(value: BrowseViewItem.StorageProviderContentViewItem, position: Int) {
        when (value.value.objectType) {
            ObjectType.EXTERNAL_STORAGE_PROVIDER_FOLDER -> {
                imageView.setImageAsset(getString(R.string.browse_icon_folder))
            }
            else -> imageView.setImageAsset(getString(R.string.browse_icon_document_type))
        }

        titleView.text = value.value.name

        itemView.setOnClickListener {
            presenter.openContainer(value.value, value.providerId)
        }

        // The line shows only when the item asks for breadcrumbs and the path has non-blank text;
        // the text is set either way.
        breadcrumbsView.visibility = when (value.isDisplayBreadcrumbs && breadcrumbPath(value.value).isNotBlank()) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        breadcrumbsView.text = breadcrumbPath(value.value)
    }

    /**
     * Joins the names in the first breadcrumb's trail, so a trail named Docs then Work gives "Docs
     * / Work"; no breadcrumbs gives an empty string, which hides the line.
     */
    private fun breadcrumbPath(container: StorageProviderContainer): String {
        return if (container.breadcrumbs.isEmpty()) {
            ""
        } else {
            container.breadcrumbs[0].trail.joinToString(" / ") {
                it.name
            }
        }
    }
}
