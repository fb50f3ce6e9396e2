/*
 * Binds a user or group search result into a row: `bindItem` sets the icon, attaches a click
 * handler and fills either the user fields or the group field depending on the result's object
 * type. The row presenter comes from Kodein through `diModule`, and clicks are forwarded to
 * `onSearchResultClick`. A null result or any other object type makes `bindItem` throw.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * ViewHolder that shows a user or group search result.
 */
class SearchSubjectViewHolder(
    override val browseContext: BrowseContext,
    itemView: View
) : BrowseRowViewHolder<SearchSubjectView, SearchSubjectPresenter, SearchResult>(itemView),
    SearchSubjectView {

    private val rowImage: SVGImageView by bindView(R.id.row_image)

    private val userName: TextView by bindView(R.id.user_name)
    private val userUsername: TextView by bindView(R.id.user_username)
    private val groupName: TextView by bindView(R.id.group_name)

    override val presenter: SearchSubjectPresenter by instance()

    /**
     * Each time this binding is resolved, it builds a new `SearchSubjectPresenterImpl` and passes
     * it an `instance()` resolved from the surrounding DI.
     */
    override val diModule: DI.Module get() = DI.Module("Module") {
        bind<SearchSubjectPresenter>() with provider { SearchSubjectPresenterImpl(instance()) }
    }

    @Throws(Exception::class)
    fun bindItem(value: SearchResult, position: Int) {
        rowImage.setImageAsset(value.result?.iconSvgPath(itemView.context) ?: "")
        // The listener captures the `value` and `position` of this bind, so a later bind replaces
        // it with the new item's data.
        itemView.setOnClickListener { presenter.onSearchResultClick(value, position) }

        // A null `result` gives a null `objectType`, so it falls into the throwing `else` branch.
        when (value.result?.objectType) {
            ObjectType.USER -> {
                // For example, givenName "Ada", surname "Lovelace" and name "alovelace" show as
                // "Ada Lovelace" and "(alovelace)".
                userName.text = "${value.result?.givenName} ${value.result?.surname}"
                userUsername.text = "(${value.result?.name})"
                // Both branches set all three visibilities, so rebinding a row from one kind to
                // the other leaves no fields from the earlier kind showing.
                userName.visibility = View.VISIBLE
                userUsername.visibility = View.VISIBLE
                groupName.visibility = View.GONE
            }
            ObjectType.GROUP -> {
                groupName.text = value.result?.name ?: ""
                userName.visibility = View.GONE
                userUsername.visibility = View.GONE
                groupName.visibility = View.VISIBLE
            }
            else -> throw Exception("Unsupported ObjectType used in SearchSubjectViewHolder.")
        }
    }
}
