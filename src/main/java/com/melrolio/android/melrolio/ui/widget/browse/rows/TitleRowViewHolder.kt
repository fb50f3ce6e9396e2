/*
 * View holder that shows a title string in its header TextView and resolves its presenter from a
 * DI module of its own.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class TitleRowViewHolder(itemView: View): BrowseRowViewHolder<TitleRowView, TitleRowPresenter, String>(itemView), TitleRowView {
    private val headerText by bindView<TextView>(R.id.browse_header_text)

    /**
     * Written as a getter, so each access builds a new module; the provider binding creates a new
     * TitleRowPresenterImpl on each lookup.
     */
    override val diModule: DI.Module
        get() = DI.Module("Module") {
            bind<TitleRowPresenter>() with provider { TitleRowPresenterImpl() }
        }

    override val presenter by instance<TitleRowPresenter>()


    /**
     * Writes the value straight into the header text.
     */
    fun bindTitle(value: String, index: Int) {
        headerText.text = value
    }

}
