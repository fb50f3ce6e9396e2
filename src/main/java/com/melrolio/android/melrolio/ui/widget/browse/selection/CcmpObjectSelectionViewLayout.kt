/*
 * Shows a searchable, refreshable list of browse items with a toolbar and reports the user's save
 * and close choices through callbacks. The current transformer, item list and search filter are
 * each held in a BehaviorSubject; combineLatest reruns the transformer and filter whenever any of
 * them changes and hands the result to the adapter on the main thread. Actions sent through
 * dispatchAction go through a PublishSubject to onViewAction, which sets the title, starts a
 * refresh, calls the presenter, closes or replaces the items. Subscriptions are made on attach and
 * cleared on detach, so actions dispatched while detached are dropped.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.browse.BrowseAdapter
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.ListDividerDecoration
import com.melrolio.android.melrolio.ui.widget.browse.functionality.AbstractBrowseTransformer
import com.melrolio.android.melrolio.ui.widget.browse.functionality.BrowseContract
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getColor
import com.melrolio.android.melrolio.util.hideKeyboard
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance
import com.melrolio.android.melrolio.ui.widget.browse.selection.SelectionPresenter as CcmpObjectSelectionViewPresenter
import com.melrolio.android.melrolio.ui.widget.browse.selection.CcmpObjectSelectionLayoutView.ViewAction

class CcmpObjectSelectionViewLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpLayout<CcmpObjectSelectionLayoutView, CcmpObjectSelectionViewPresenter>(context, attributeSet, defStyleAttr),
    CcmpObjectSelectionLayoutView {
    override val diModule: DI.Module get() = presenterModule

    private val toolbar: Toolbar by bindView(R.id.ccmp_object_selection_toolbar)
    private val recyclerView: RecyclerView by bindView(R.id.ccmp_object_selection_recycler_view)

    private val editTextSearch: EditText by bindView(R.id.ccmp_object_selection_search)
    private val imageViewClearSearch: ImageView by bindView(R.id.ccmp_object_selection_clear_search)
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.ccmp_object_swipe_refresh)
    private val viewGroupEmptyState: ViewGroup by bindView(R.id.ccmp_object_selection_empty_state_container)
    private val viewGroupZeroState: ViewGroup by bindView(R.id.ccmp_object_selection_zero_state_container)

    /**
     * Both callbacks default to no-ops, so toolbar clicks before the setters run do nothing.
     */
    private var saveCallback: () -> Unit = {}
    private var closeCallback: () -> Unit = {}

    /**
     * A BehaviorSubject replays the latest transformer to each new subscriber, so re-attaching
     * rebuilds the list and title without a new call to setFunctionalityProvider.
     */
    private val functionalityProviderSubject: Subject<AbstractBrowseTransformer> = BehaviorSubject.create()
    /**
     * Starts at the shared match-all filter, so combineLatest emits as soon as a transformer and
     * items exist, without waiting for a search term.
     */
    private val filterSubject = BehaviorSubject.createDefault(allItemsSearchFilter)
    private val itemsSubject = BehaviorSubject.create<List<BrowseViewItem<*>>>()
    /**
     * With no subscriber, such as while detached, emitted actions are lost.
     */
    private val viewActionSubject: Subject<ViewAction> = PublishSubject.create()

    private val adapter by lazy { BrowseAdapter(browseContext) }
    /**
     * Lazy, so the view's id is read at first use, after inflation; later id changes are not
     * picked up.
     */
    override val browseContext: BrowseContext by lazy { BrowseContext(id.toString()) }
    private val compositeDisposable = CompositeDisposable()
    override val presenter: CcmpObjectSelectionViewPresenter by instance()

    override fun setSearchHint(@StringRes id: Int) {
        editTextSearch.hint = context.getString(id)
    }

    fun getSearchText(): String = editTextSearch.text.toString()

    /**
     * Clearing the text fires the watcher, which restores the match-all filter and hides the clear
     * icon.
     */
    private fun clearSearch() {
        editTextSearch.hideKeyboard()
        editTextSearch.setText("")
    }

    fun getCurrentItemList(): List<BrowseViewItem<*>> = itemsSubject.value ?: listOf()

    private fun submitItems(browseViewItemList: List<BrowseViewItem<*>>) {
        itemsSubject.onNext(browseViewItemList)
    }

    /**
     * The map exposes the subject only as an Observable; new subscribers still get the latest
     * provider replayed.
     */
    override val selectionProviderObservable: Observable<BrowseContract>
        get() = functionalityProviderSubject.map { it }

    override fun dispatchAction(viewAction: ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    /**
     * Each read of this getter makes a new subscription; it is read once per attach. The
     * transformer runs on a one-item Observable of the latest items and may emit any number of
     * lists, each then filtered by the filter current at that moment.
     */
    private val browseViewItemDisposable: Disposable
        get() =
            Observables.combineLatest(
                functionalityProviderSubject.map(AbstractBrowseTransformer::getTransformer),
                itemsSubject,
                filterSubject
            )
                .flatMap { (transformer, items, filter) ->
                    Observable.just(items).compose(transformer).map { list -> list to filter }
                }
                .map { (browseItems, filter) -> browseItems.filter(filter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::updateAdapter)

    /**
     * An empty result shows the empty state when a search filter is active and the zero state
     * otherwise; for example, searching "abc" with no match shows the empty state. Any filter
     * other than the shared match-all instance counts as filtered.
     */
    private fun updateAdapter(items: List<BrowseViewItem<*>>) {
        adapter.items = items
        val isFiltered = filterSubject.value !== allItemsSearchFilter
        viewGroupEmptyState.isVisible = items.isEmpty() && isFiltered
        viewGroupZeroState.isVisible = items.isEmpty() && !isFiltered
        // A leading placeholder item means the list is still loading
        swipeRefreshLayout.isRefreshing = items.isNotEmpty() && items[0] is BrowseViewItem.PlaceholderViewItem
    }

    /**
     * Because the provider subject replays, every attach also re-sends the current title as a
     * SetTitle action.
     */
    private val functionalityProviderTitleChangeDisposable: Disposable
        get() = functionalityProviderSubject
            .map(AbstractBrowseTransformer::title)
            .map { ViewAction.SetTitle(it) as ViewAction }
            .subscribe(::dispatchAction)

    private val searchTextWatcher: TextWatcher
        get() = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onSearchTermChanged(s.toString())
            }
        }

    private val viewActionDisposable: Disposable
        get() = viewActionSubject
            .subscribe(::onViewAction)

    // Matches search results by name, leaving out items keyed as already selected
    private fun String.asSearchTermFilter(): (BrowseViewItem<*>) -> Boolean =
        { browseViewItem ->
            when (browseViewItem) {
                is BrowseViewItem.SearchResultItem -> {
                    // A null id is treated as empty and so is kept; only ids starting with
                    // "selected-" are excluded.
                    if (!browseViewItem.id.orEmpty().startsWith("selected-")) {
                        // Whole-name match ignoring case: "abc" matches "ABC" but not "abcd"; a
                        // null result or name never matches.
                        browseViewItem.value.result?.name?.equals(this@asSearchTermFilter, true) == true
                    } else {
                        false
                    }
                }
            else -> false
            }
        }
    private fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.ccmp_object_selection_save -> saveCallback()
            else -> {}
        }
        // Returns true for every item, so clicks on unknown ids are also reported as handled.
        return true
    }

    /**
     * ShowEmpty runs closeCallback, which also clears the search when the callback was set through
     * setOnCloseListener.
     */
    private fun onViewAction(viewAction: ViewAction) {
        when (viewAction) {
            is ViewAction.ShowError -> clearSearch()
            is ViewAction.SetTitle -> toolbar.title = viewAction.title
            is ViewAction.ShowLoading -> startRefresh()
            is ViewAction.HideLoading -> presenter.handleCommand(CcmpObjectSelectionViewPresenter.Defaults.Command.SYNC)
            is ViewAction.ShowEmpty -> closeCallback()
            is ViewAction.DisplayItemList -> submitItems(viewAction.itemList)
        }
    }

    /**
     * The spinner is shown at once; updateAdapter turns it off when a list arrives that does not
     * start with a placeholder.
     */
    private fun startRefresh() {
        swipeRefreshLayout.isRefreshing = true
        presenter.handleCommand(CcmpObjectSelectionViewPresenter.Defaults.Command.REFRESH)
    }

    private fun onSearchTermChanged(searchTerm: String) {
        // Whitespace-only text counts as no search; other terms are used untrimmed, so " abc" must
        // match the name with the space.
        if (searchTerm.isBlank()) {
            filterSubject.onNext(allItemsSearchFilter)
            imageViewClearSearch.visibility = View.GONE
        } else {
            filterSubject.onNext(searchTerm.asSearchTermFilter())
            imageViewClearSearch.visibility = View.VISIBLE
        }
    }

    fun setEmptyStateView(view: View) {
        replaceChildView(viewGroupEmptyState, view)
    }

    fun setZeroStateView(view: View) {
        replaceChildView(viewGroupZeroState, view)
    }

    private fun replaceChildView(group: ViewGroup, view: View) {
        // Posted to the view's queue, so the swap runs after the current work; the passed view
        // must not already have a parent, or addView throws.
        group.post {
            group.removeAllViews()
            group.addView(view)
        }
    }

    fun setSaveCallback(callback: () -> Unit) {
        // Needs the menu inflated in onFinishInflate first, otherwise findItem finds no item to
        // show.
        toolbar.menu.findItem(R.id.ccmp_object_selection_save).setVisible(true)
        saveCallback = callback
    }

    fun setOnCloseListener(callback: () -> Unit) {
        // The wrapper clears the search and hides the keyboard before the caller's callback runs.
        closeCallback = {
            clearSearch()
            callback()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Arguments are evaluated in order, so the view-action subscription exists before the
        // title subscription replays its SetTitle; reversing them would lose the title on attach.
        compositeDisposable.addAll(
            browseViewItemDisposable,
            viewActionDisposable,
            functionalityProviderTitleChangeDisposable
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear, unlike dispose, leaves the composite usable, so the next attach can add new
        // subscriptions.
        compositeDisposable.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        toolbar.inflateMenu(R.menu.menu_ccmp_object_selection)
        toolbar.setOnMenuItemClickListener(::onMenuItemClick)
        toolbar.setNavigationOnClickListener { closeCallback() }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        recyclerView.adapter = adapter
        editTextSearch.addTextChangedListener(searchTextWatcher)
        imageViewClearSearch.setOnClickListener { clearSearch() }
        swipeRefreshLayout.setColorSchemeColors(
            getColor(R.color.colorPrimary),
            getColor(R.color.colorPrimaryDark)
        )
        // Only asks for a refresh, since the layout shows its own spinner on a pull.
        swipeRefreshLayout.setOnRefreshListener { presenter.handleCommand(CcmpObjectSelectionViewPresenter.Defaults.Command.REFRESH) }
        // The spinner stays on from inflation until updateAdapter receives a list.
        swipeRefreshLayout.isRefreshing = true
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A Bundle arrives only as written by onSaveInstanceState below; setting the text fires
        // the watcher, so the search filter is restored too.
        if(state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(STATE_ROOT))
            this.editTextSearch.setText(state.getString(STATE_SEARCH_TERM))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            putParcelable(STATE_ROOT, super.onSaveInstanceState())
            putString(STATE_SEARCH_TERM, this@CcmpObjectSelectionViewLayout.editTextSearch.text.toString())
        }
    }

    fun setFunctionalityProvider(functionalityProvider: AbstractBrowseTransformer) {
        // Defers the emission to the view's message queue, so subscribers receive the provider on
        // the main thread.
        post {
            functionalityProviderSubject.onNext(functionalityProvider)
        }
    }

    companion object {
        const val STATE_ROOT : String = "STATE_ROOT"
        const val STATE_SEARCH_TERM : String = "STATE_SEARCH_TERM"

        /**
         * One shared instance: updateAdapter compares by identity, so a new { true } lambda would
         * count as filtered.
         */
        private val allItemsSearchFilter: (BrowseViewItem<*>) -> Boolean = { true }
    }
}
