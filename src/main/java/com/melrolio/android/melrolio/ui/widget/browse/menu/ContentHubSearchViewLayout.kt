/*
 * Keeps track of which storage provider or folder the user last picked and uses it as the scope
 * for typed searches. Browse events pushed through onBrowseEvent are handled on the main thread
 * while the view is attached. Picking a provider only sets the scope. Picking a folder also opens
 * that folder in the embedded browse view. Three constraint sets switch which of the empty-state
 * image, hint text, browse view and toolbar are shown.
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintSet
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2.Action
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewLayout
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.buildConstraintSet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/** View logic for the search view used in the "Content hub" screen.
 *
 *  It's a regular [SearchViewLayout] with browse support, which is also able to forward incoming
 *  browse events to the underlying [BrowseViewLayout] while preserving information about search
 *  context to compose the right types of queries.
 * */
class ContentHubSearchViewLayout
@JvmOverloads
constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SearchViewLayout(context, attributeSet, defStyleAttr),
    com.melrolio.android.melrolio.ui.widget.browse.menu.SearchView {

    private val disposables = CompositeDisposable()

    // Holds only the latest scope. Its value stays null until the first provider or folder event,
    // and a later event replaces the earlier scope.
    private val searchActionSubject = BehaviorSubject.create<SearchAction>()
    private val browseViewLayoutLazy = bindView<BrowseViewLayout>(R.id.content_hub_search_view_browse)


    // For example, after a folder event with provider "p" and container "f", the query "cat" gives
    // QueryStorageProviderFolder("cat", "p", "f"). Before any event, the result is null.
    override fun buildBrowseQuery(query: String): Action? = when (val action = searchActionSubject.value) {
            is SearchAction.Provider        -> Action.QueryStorageProvider       (query, action.providerId)
            is SearchAction.ProviderFolder  -> Action.QueryStorageProviderFolder (query, action.providerId, action.folderId)
            null -> null
        }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In the layout editor preview, no subscription is made.
        if (isInEditMode) return
        // browseEventDisposable is a getter, so each access subscribes anew. Each attach adds one
        // subscription, and the next detach removes it.
        disposables.add(browseEventDisposable)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the subscriptions but leaves the composite usable, so a later attach
        // can add a fresh one.
        disposables.clear()
    }


    // May be called from any thread, because the subscription moves handling onto the main thread.
    override fun onBrowseEvent(browseEvent: BrowseEvent) =
        browseEventSubject.onNext(browseEvent)


    override val browseContext get() = browseViewLayout.browseContext


    // The browse view is hidden only in search-only mode. The toolbar is shown only in
    // results-only mode, and the empty-state image and hint are shown only in search-only mode.
    override fun initConstraintSets() {
        constraintSetSearchOnly = buildConstraintSet setSearchOnlyModeSet@{
            setVisibility(R.id.search_view_no_items_image,     ConstraintSet.VISIBLE)
            setVisibility(R.id.search_view_new_search_text,    ConstraintSet.VISIBLE)
            setVisibility(R.id.content_hub_search_view_browse, ConstraintSet.INVISIBLE)
            setVisibility(R.id.search_view_layout_toolbar,     ConstraintSet.INVISIBLE)
        }
        constraintSetSearchWithResults = buildConstraintSet setSearchWithResultsModeSet@{
            setVisibility(R.id.search_view_no_items_image,     ConstraintSet.INVISIBLE)
            setVisibility(R.id.search_view_new_search_text,    ConstraintSet.INVISIBLE)
            setVisibility(R.id.content_hub_search_view_browse, ConstraintSet.VISIBLE)
            setVisibility(R.id.search_view_layout_toolbar,     ConstraintSet.INVISIBLE)
        }
        constraintSetResultsOnly = buildConstraintSet setResultsOnlyModeSet@{
            setVisibility(R.id.search_view_no_items_image,     ConstraintSet.INVISIBLE)
            setVisibility(R.id.search_view_new_search_text,    ConstraintSet.INVISIBLE)
            setVisibility(R.id.content_hub_search_view_browse, ConstraintSet.VISIBLE)
            setVisibility(R.id.search_view_layout_toolbar,     ConstraintSet.VISIBLE)
        }
    }


    // Resolved through bindView on first access, so the child view must exist in the inflated
    // layout by then.
    override val browseViewLayout get() = browseViewLayoutLazy.value


    private val browseEventDisposable get() = browseEventSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::handleBrowseEvent)


    private fun handleBrowseEvent(browseEvent: BrowseEvent) {
        // Event types other than provider and folder selection are ignored and leave the scope
        // unchanged.
        when (browseEvent) {
            is BrowseEvent.StorageProviderSelected       -> handleProviderBrowseEvent(browseEvent)
            is BrowseEvent.StorageProviderFolderSelected -> handleFolderBrowseEvent(browseEvent)
            else -> {}
        }
    }


    private fun handleProviderBrowseEvent(browseEvent: BrowseEvent.StorageProviderSelected) {
        searchActionSubject.onNext(SearchAction.Provider(browseEvent.providerAccountId))
    }


    private fun handleFolderBrowseEvent(browseEvent: BrowseEvent.StorageProviderFolderSelected) {
        // The folder is opened in the browse view before the scope is set, so a query built from
        // the new scope follows the folder that is already shown.
        browseViewLayout.dispatchBrowseAction(Action.OpenStorageProviderFolder(
            id         = browseEvent.containerId,
            providerId = browseEvent.storageProviderId,
            name       = browseEvent.containerName
        ))
        searchActionSubject.onNext(SearchAction.ProviderFolder(
            providerId = browseEvent.storageProviderId,
            folderId   = browseEvent.containerId
        ))
    }

}
