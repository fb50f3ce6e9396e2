/*
 * Binds a search result into a row with an icon, title, highlighted description, breadcrumbs and
 * an overflow button. A row tap goes to presenter.selectSearchResult. The overflow button appears
 * only for accepted object types, and a tap on it goes to presenter.openSearchResult. The diModule
 * binding builds the presenter from the browse-action bus and the tagged search-string bus. Every
 * view is rewritten on each bind, so a recycled row keeps nothing from its previous result.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.text.SpannableString
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.htmlToSpanned
import com.melrolio.android.melrolio.util.isNotNullOrBlank
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class SearchRowViewHolder(
        override val browseContext: BrowseContext, itemView: View
) : BrowseRowViewHolder<RowView, SearchRowPresenter2, SearchResult>(itemView), RowView {

    companion object {
        /**
         * These are the object types whose rows show the overflow button; any other type, or a
         * null result, hides it.
         */
        private val ACCEPTED_TYPES = listOf(ObjectType.DOCUMENT, ObjectType.FOLDER, ObjectType.USER, ObjectType.GROUP)
    }

    private val imageView: SVGImageView by bindView(R.id.row_image)
    private val titleView: TextView by bindView(R.id.row_title)
    private val breadcrumbsView: TextView by bindView(R.id.row_breadcrumbs)
    private val descriptionView: TextView by bindView(R.id.row_description)
    private val overflowButton: ImageButton by bindView(R.id.row_overflow)

    // A group linked to a job title or a location gets its own icon.
    private fun isLinkedGroup(result: SearchResult): Boolean {
        if (result.result?.objectType == ObjectType.GROUP) {
            return result.result?.linkedJobTitle.isNotNullOrBlank() || result.result?.linkedLocation.isNotNullOrBlank()
        }
        return false
    }


    override val diModule: DI.Module get() = DI.Module("Module") {
        bind<SearchRowPresenter2>() with provider {
            val windowEventBus: EventBus<BrowseAction> = instance()
            // The tag picks the BehaviorEventBus<String> bound under "browseSearchEventBus".
            val searchEventBus: BehaviorEventBus<String> = instance(tag = "browseSearchEventBus")
            SearchRowPresenterImpl(windowEventBus, searchEventBus)
        }
    }

    fun bind(value: SearchResult, position: Int) {
        // Linked groups get a bundled drawable. All other rows load the SVG asset path, which is
        // empty when the result is null.
        if (isLinkedGroup(value)) {
            imageView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_linked_groups))
        } else {
            imageView.setImageAsset(value.result?.iconSvgPath(itemView.context).orEmpty())
        }
        titleView.text = value.result?.name.orEmpty()

        itemView.setOnClickListener {
            presenter.selectSearchResult(value, position)
        }

        val description = value.description
        // Blank descriptions clear the view, so a recycled row does not show the text from its
        // last binding.
        descriptionView.text = ""
        if (!description.isBlank()) {
            // The text is wrapped in ellipses because it is a fragment, and its <b> tags become
            // bold spans, so "x <b>y</b>" shows as "...x y..." with y in bold.
            descriptionView.text = SpannableString(("..." + description + "...").htmlToSpanned())
        }

        // A null objectType is not in ACCEPTED_TYPES, so it falls to the hidden branch.
        when (value.result?.objectType) {
            in ACCEPTED_TYPES -> {
                overflowButton.visibility = View.VISIBLE
                overflowButton.setOnClickListener {
                    presenter.openSearchResult(value)
                }
            }
            else -> {
                // INVISIBLE keeps the button's layout space. The no-op listener replaces a
                // listener set when this row last showed an accepted type.
                overflowButton.visibility = View.INVISIBLE
                overflowButton.setOnClickListener(NoOpClickListener)
            }
        }

        // Like the description, a null or blank value clears the old breadcrumb text.
        breadcrumbsView.text = ""
        value.result?.breadcrumbString?.let { breadcrumbs ->
            if (!breadcrumbs.isBlank()) {
                breadcrumbsView.text = breadcrumbs
            }
        }
    }

    /**
     * This is a single shared listener that ignores clicks.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }

    override val presenter: SearchRowPresenter2 by instance()

}
