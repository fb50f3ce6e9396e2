/*
 * Row holder that displays a suggestion string. On a tap it hands the string and its bind position
 * to a presenter, which its own Kodein module binds to SearchSuggestionPresenterImpl.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowPresenter as SearchSuggestionRowPresenter

class SearchSuggestionViewHolder(override val browseContext: BrowseContext,
                                 itemView: View
) : BrowseRowViewHolder<SearchSuggestionRowView, SearchSuggestionRowPresenter, String>(itemView), SearchSuggestionRowView {
    private val title: TextView by bindView(R.id.row_title)
    override val presenter: SearchSuggestionRowPresenter by instance()

    /**
     * The click listener captures item and position at bind time, and each rebind replaces it.
     */
    fun bindItem(item: String, position: Int) {
        title.text = item

        itemView.setOnClickListener {
            presenter.onRowSelected(item, position)
        }
    }

    /**
     * A new module is built on each read, and provider creates a new presenter on each lookup.
     */
    override val diModule: DI.Module get() = DI.Module("Module") {
        bind<SearchSuggestionRowPresenter>() with provider { SearchSuggestionPresenterImpl(instance()) }
    }
}
