/*
 * Binds one search-result row to its title, SVG icon and selected checkmark, and serves as the
 * row's own view for its presenter. Kodein provides a SearchRowTestPresenter built from the module
 * below. The click listener hands the row's result and its bound selection state to that
 * presenter. The presenter then reads browseContext back from this holder through SearchRowView to
 * build the event.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchResultTestViewItem
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowViewHolder
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class SearchRowTestViewHolder(override val browseContext: BrowseContext, itemView: View)
	: BrowseRowViewHolder<SearchRowView, SearchRowPresenter, SearchResultTestViewItem>(itemView), SearchRowView {

	private val svgImage: SVGImageView by bindView(R.id.row_image)

	private val selectedIcon: ImageView by bindView(R.id.row_selected)
	private val titleView: TextView by bindView(R.id.row_title)

	/**
	 * Resolved through Kodein from the bindings in diModule.
	 */
	override val presenter: SearchRowPresenter by instance()

	override val diModule: DI.Module
		get() = DI.Module("Module") {
			// With provider, a new presenter is built each time the binding is resolved, and its
			// EventBus comes from an outer binding.
			bind<SearchRowPresenter>() with provider { SearchRowTestPresenter(instance()) }
		}

	/**
	 * Called on every bind, so each view property is set again on each call. This stops recycled
	 * rows from keeping values from an earlier item.
	 */
	fun bindRow(value: SearchResultTestViewItem, position: Int) {
		val result = value.value

		// A result with no object shows a blank title rather than failing. Taps on such a row
		// still reach the presenter, which throws unless the row is selected.
		titleView.text = result.result?.name ?: ""
		svgImage.setImageAsset(result.result?.let { it.iconSvgPath(itemView.context) } ?: "")
		// The listener keeps the item bound at this moment, so the selected value it sends is the
		// one shown now, not one read at tap time.
		itemView.setOnClickListener(SearchRowClickListener(result, this, value))
		selectedIcon.setImageResource(R.drawable.ic_done_white_24dp)
		// Only visibility reflects selection; the icon resource is the same for every row.
		selectedIcon.visibility = if (value.selected) View.VISIBLE else View.GONE
	}

	private class SearchRowClickListener(private val result: SearchResult, private val holder: SearchRowTestViewHolder, private val item: SearchResultTestViewItem) : View.OnClickListener {
		override fun onClick(view: View?) {
			// For example, a tap on a selected row leads to TestRemovedForPatch, and a tap on an
			// unselected TEST result leads to TestSelectedFromSearch.
			holder.presenter.openSearchResult(result, item.selected)
		}
	}
}
