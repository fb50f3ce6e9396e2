/*
 * Binds one storage provider item into a browse list row, showing a fixed provider icon and the
 * account name, and routing taps on the row and its overflow control to the injected presenter,
 * which this holder also serves as view.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowViewHolder
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class StorageProviderViewHolder(
    override val browseContext: BrowseContext,
    itemView: View
) :
    BrowseRowViewHolder<StorageProviderRowView, StorageProviderPresenter, BrowseViewItem.StorageProviderViewItem>(
        itemView
    ),
    StorageProviderRowView {

    /**
     * The getter builds a new module on each access, unlike the container holder's shared
     * top-level module; the provider binding yields a fresh presenter per lookup.
     */
    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<StorageProviderPresenter>() with provider { StorageProviderPresenterImpl(instance()) }
        }
    private val imageView: SVGImageView by bindView(R.id.row_image)
    private val titleView: TextView by bindView(R.id.row_title)
    private val overflowView: View by bindView(R.id.row_overflow)
    override val presenter: StorageProviderPresenter by instance()

    fun bind(value: BrowseViewItem.StorageProviderViewItem, position: Int) {
        imageView.setImageAsset(getString(R.string.browse_icon_external_storage_provider))

        titleView.text = value.value.identityProviderAccountName

        // Both listeners capture this item, and each bind replaces them, so a recycled row acts on
        // the item it currently shows.
        itemView.setOnClickListener {
            presenter.openStorageProvider(value.value)
        }

        overflowView.setOnClickListener {
            presenter.openOverflow(value.value)
        }
    }
}
