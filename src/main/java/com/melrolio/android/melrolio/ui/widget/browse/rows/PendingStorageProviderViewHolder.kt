/*
 * Row holder for a pending storage invitation. It shows the publisher site name with a fixed
 * external storage icon and sends taps to the presenter.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.instance
import org.kodein.di.DI

class PendingStorageProviderViewHolder(
        override val browseContext: BrowseContext,
        itemView: View) : BrowseRowViewHolder<PendingStorageProviderRowView, PendingStorageProviderRowPresenter, Invitation>(itemView), PendingStorageProviderRowView {

    private val title: TextView by bindView(R.id.row_title)
    private val image: SVGImageView by bindView(R.id.row_image)
    override val presenter: PendingStorageProviderRowPresenter by instance()
    /**
     * Reuses the shared pendingStorageProviderRowPresenterModule instead of building a module for
     * each holder.
     */
    override val diModule: DI.Module get() = pendingStorageProviderRowPresenterModule

    fun bindItem(item: Invitation, position: Int) {
        title.text = item.publisherSiteName

        // The icon asset path comes from a string resource, so every invitation shows the same
        // image.
        image.setImageAsset(getString(R.string.browse_icon_external_storage_provider))

        // The listener set on each bind replaces any earlier one on this recycled view.
        itemView.setOnClickListener {
            presenter.onInvitationClicked(item)
        }
    }
}
