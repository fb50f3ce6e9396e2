/*
 * View holder for a title row that puts a string into its header text view. Its presenter is
 * BrowseRowPresenter2 under a local alias. It is bound in diModule to a TagAddTitleRowViewProxy
 * and fetched lazily through instance() when first read.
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
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowPresenter2 as TagAddTitleRowPresenter

class TagAddTitleRowViewHolder(override val browseContext: BrowseContext, itemView: View) :
    BrowseRowViewHolder<TagAddTitleRowView, TagAddTitleRowPresenter, String>(itemView),
    TagAddTitleRowView {

    private val titleView by bindView<TextView>(R.id.browse_header_text)

    /**
     * This is a getter, so every read builds a new module object.
     */
    override val diModule: DI.Module
        get() = DI.Module(name = "Module") {
            bind<TagAddTitleRowPresenter>() with provider { TagAddTitleRowViewProxy() }
        }
    override val presenter: TagAddTitleRowPresenter by instance()

    fun bindText(value: String, index: Int) {
        titleView.text = value
    }
}
