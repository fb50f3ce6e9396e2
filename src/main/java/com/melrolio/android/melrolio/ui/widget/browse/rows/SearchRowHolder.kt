/*
 * Binds one search-result tag row, showing an icon, a title and a selection mark, and sends taps
 * to a presenter. The holder's Kodein module binds the presenter with a provider, so each lookup
 * builds a new SearchRowPresenter. The lazily resolved presenter property gets its instance from
 * that module. bindItem replaces the click listener and the mark state on every call, so a reused
 * row shows only the latest item.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchResultTagViewItem
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchResultSelectionPresenter as SearchRowTagPresenter

class SearchRowHolder(override val browseContext: BrowseContext, itemView: View): BrowseRowViewHolder<SearchRowTagView, SearchRowTagPresenter, SearchResultTagViewItem>(itemView), SearchRowTagView {

    /**
     * The getter builds a new module each time it is read.
     */
    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<SearchRowTagPresenter>() with provider { SearchRowPresenter(instance()) }
        }

    private val rowImage by bindView<SVGImageView>(R.id.row_image)
    private val rowSelected by bindView<ImageView>(R.id.row_selected)
    private val rowTitle by bindView<TextView>(R.id.row_title)

    override val presenter: SearchRowTagPresenter by instance<SearchRowTagPresenter>()

    fun bindItem(value: SearchResultTagViewItem, index: Int) {
        val result = value.value
        // When result is null, the row gets an empty asset path and an empty title instead of the
        // previous row's values.
        rowImage.setImageAsset(result.result?.let { r -> r.iconSvgPath(itemView.context) } ?: "")
        rowTitle.text = result.result?.name ?: ""
        itemView.setOnClickListener {
            // Taps on a row with no result do nothing. Otherwise the presenter receives the
            // selected flag as it was when the row was bound.
            if (result.result != null) presenter.setSearchResultSelected(result, value.selected)
        }
        // With displaySelectionInverse, a close icon is always visible. Otherwise a done icon
        // shows only when the item is selected. INVISIBLE rather than GONE keeps the icon's space
        // in the layout.
        rowSelected.setImageResource(if(value.displaySelectionInverse) R.drawable.ic_close_white_24dp else R.drawable.ic_done_white_24dp)
        rowSelected.visibility = if (value.displaySelectionInverse || value.selected) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }
}
