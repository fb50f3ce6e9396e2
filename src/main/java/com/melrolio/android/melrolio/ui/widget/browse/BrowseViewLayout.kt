package com.melrolio.android.melrolio.ui.widget.browse

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.presentation.browse.BrowseView
import com.melrolio.android.melrolio.presentation.terms.TermReplacement
import com.melrolio.android.melrolio.presentation.terms.TermReplacementDrawableRes
import com.melrolio.android.melrolio.presentation.terms.replace
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import com.melrolio.android.melrolio.ui.widget.browse.provider.providerModule
import com.melrolio.android.melrolio.util.ScrollPosition
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.dpToPx
import com.melrolio.android.melrolio.util.getColor
import com.melrolio.android.melrolio.util.lastVisibleItemPosition
import com.melrolio.android.melrolio.util.useTypedArray
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView as BrowseLayoutView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2 as BrowseViewPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * A layout (and handler for [BrowseLayoutView.ViewAction]s)
 * displaying [BrowseViewItem]s from the selected browse providers.
 */
class BrowseViewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : MvpLayout<BrowseLayoutView, BrowseViewPresenter>(context, attrs, defStyle), BrowseLayoutView {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Subscription forwarding the current browse items observable into [browseViewItemListSubject].
     */
    private var browseItemsDisposable: Disposable = Disposables.disposed()

    private val browseProviderSelectionSubject: BehaviorSubject<List<String>> = BehaviorSubject.create()

    private val browseViewItemListSubject: Subject<NavValue> = BehaviorSubject.create()

    private val navUpExceededSubject: Subject<Unit> = PublishSubject.create()

    private val viewActionSubject: Subject<BrowseLayoutView.ViewAction> = PublishSubject.create()

    private val scrollPositionSubject: Subject<ScrollPosition> = PublishSubject.create()

    /**
     * [BrowseViewLayout] store key, read from the layout attributes or falling back to the view id.
     */
    private val storeKey by lazy {
        // Index 0 is the storeKey attribute of the BrowseViewLayout styleable.
        context.theme.obtainStyledAttributes(attrs, R.styleable.BrowseViewLayout, 0, 0).useTypedArray {
            // Without the attribute the view id is used, so two layouts without a key and with the
            // same id share one store key.
            getString(0) ?: this@BrowseViewLayout.id.toString()
        }
    }

    /**
     * The context for this [BrowseViewLayout] view.
     *
     * @see BrowseContext
     */
    override val browseContext: BrowseContext by lazy {
        storeKey.let(::BrowseContext)
    }

    /**
     * Adapter for use with binding data to this view.
     *
     * @see [recyclerView]
     */
    private val browseViewAdapter by lazy {
        BrowseAdapter(browseContext, false)
    }

    /**
     * [TermReplacement] instance used to replace the ':icon:' term
     * found in some string resources.
     */
    private val termReplacement: TermReplacement = TermReplacementDrawableRes(
            context,
            ":icon:",
            R.drawable.ic_bookmark_border_white_24dp,
            {
                // The icon takes the subtitle's hint color, so it matches the surrounding text.
                setColorFilter(PorterDuffColorFilter(textViewNoItemsSub.currentHintTextColor,
                        PorterDuff.Mode.SRC_IN))
                // Bounds must be set for the drawable to render inside a span; the size is 24 dp
                // in pixels.
                setBounds(0, 0, ICON_SIZE_PX, ICON_SIZE_PX)
            })

    /**
     * [Spannable.Factory] instance used to build the empty state messages containing terms.
     */
    private val spannableFactory: Spannable.Factory by lazy { Spannable.Factory.getInstance() }

    override val presenter: BrowseViewPresenter by instance()

    override val browseProviderSelectionObservable: Observable<List<String>>
        get() = browseProviderSelectionSubject

    override val navUpExceededObservable: Observable<Unit>
        get() = navUpExceededSubject

    /**
     * Observable for detecting 'scroll events'.
     */
    val scrollPositionObservable: Observable<ScrollPosition>
        get() = scrollPositionSubject

    private val browseDataChangeObservable: Observable<NavValue>
        get() = browseViewItemListSubject

    /**
     * The currently selected provider, which is the last one of the selection.
     */
    private val currentProviderSelection: Observable<String>
        get() = browseProviderSelectionSubject.map { list -> list.last() }

    /**
     * The spinner starts only when the current provider differs from the previous one, not on
     * every selection emission.
     */
    private val browseProviderSelectionDisposable: Disposable
        get() = currentProviderSelection
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { swipeRefreshLayout.isRefreshing = true }

    /**
     * Items are forwarded only once both a data value and a provider selection exist; a selection
     * change re-emits the latest data.
     */
    private val browseViewItemListDisposable: Disposable
        get() = Observables.combineLatest(browseDataChangeObservable, currentProviderSelection)
                .map { (browseData, _) -> browseData.browseItems }
                .subscribe(::handleBrowseViewItems)

    /**
     * Scroll positions are sampled every 300 ms, so fast scrolling yields at most one RequestMore
     * check per window.
     */
    private val scrollEventDisposable: Disposable
        get() = scrollPositionObservable
                .sample(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // Request more items when close to the end of a long enough list.
                    val itemCount = recyclerView.layoutManager?.itemCount ?: 0
                    // For example, with 40 items and the last visible position at 30, the gap is
                    // 10 and more items are requested; lists of 15 items or fewer never request
                    // more.
                    itemCount - (recyclerView.layoutManager?.lastVisibleItemPosition() ?: 0) < 15 && itemCount > 15
                }
                .subscribe { dispatchBrowseAction(BrowseViewPresenter.Action.Dismiss) }

    private val titleChangeDisposable: Disposable
        get() = browseDataChangeObservable
                .distinctUntilChanged { navValue: NavValue -> navValue.title }
                .subscribe { navValue ->
                    presenter.showAction(BrowseViewPresenter.Action.TitleChanged(navValue.title))
                }

    /**
     * Only depth changes update the empty state, using the provider that was current when the
     * change arrived; changes before any selection are dropped.
     */
    private val updateNoItemsDisposable: Disposable
        get() = viewActionSubject
                .filter { action -> action is BrowseLayoutView.ViewAction.ProviderDepthChange }
                .map { depthChange -> (depthChange as BrowseLayoutView.ViewAction.ProviderDepthChange).isAtRoot }
                .withLatestFrom(currentProviderSelection)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (isAtRoot, currentProvider) -> showProviderState(isAtRoot, currentProvider) }

    private val viewActionChangeDisposable: Disposable
        get() = viewActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleViewActionChange)

    /**
     * Navigate up to the previous (parent) provider, or signal that the provider hierarchy
     * cannot be navigated up any further.
     *
     * @see browseProviderSelectionSubject
     * @see navUpExceededSubject
     */
    private fun requestMoreOrNavUp() {
        // Blocks until the selection subject holds a value; a BehaviorSubject replays its latest
        // list, so this returns at once only after a selection has been set.
        val providerList = browseProviderSelectionSubject.blockingFirst()
        // Only a selection with more than one provider can drop its last entry; a single provider
        // is the root and cannot be left.
        if (providerList.size > 1) {
            setProviderSelection(providerList.dropLast(1))
        }
        else {
            navUpExceededSubject.onNext(Unit)
        }
    }

    /**
     * Bind the browse data emitted by the given observable, replacing the previous binding.
     *
     * @see BrowseLayoutView.ViewAction.BrowseItemListChangedAction
     *
     * @param observable the browse data to display
     */
    private fun bindBrowseItems(observable: Observable<NavValue>) {
        // The previous source is disposed first so two browse item observables never feed the
        // subject at once.
        browseItemsDisposable.dispose()
        browseItemsDisposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(browseViewItemListSubject::onNext)
    }

    private fun setProviderSelection(browseProviderSelection: List<String>) {
        browseProviderSelectionSubject.onNext(browseProviderSelection)
    }

    /**
     * Handle a [BrowseLayoutView.ViewAction] based on its class information.
     */
    private fun handleViewActionChange(viewAction: BrowseLayoutView.ViewAction) = when (viewAction) {
        is BrowseLayoutView.ViewAction.NoOpAction -> requestMoreOrNavUp()

        is BrowseLayoutView.ViewAction.BrowseItemListChangedAction -> bindBrowseItems(viewAction.browseViewItemsObservable)

        is BrowseLayoutView.ViewAction.ProviderQueryChangeAction -> showSearchState(viewAction.query)

        is BrowseLayoutView.ViewAction.ProviderDepthChange -> Unit

        is BrowseLayoutView.ViewAction.DisplayErrorAction -> showErrorState(viewAction.error)
    }

    /**
     * Error states are not displayed.
     *
     * @param viewError the reported error
     */
    private fun showErrorState(viewError: BrowseLayoutView.ErrorKind) {
        // The error is read but nothing is shown for it.
        viewError.ordinal
    }

    /**
     * Show the message about tasks that have to be completed on desktop.
     *
     * @param items  unsupported tasks
     */
    private fun showTasksSummary(items: List<Task>) {
        noItemsTasksContainer.fadeInView()

        textViewTasksToCompleteOnDesktop.text =
                getString(R.string.browse_empty_state_txt_no_tasks_signatures_sub, items.size)
    }

    /**
     * Show the given [BrowseViewItem]s or the matching empty state.
     */
    private fun handleBrowseViewItems(items: List<BrowseViewItem<*>>) {
        com.toxicbakery.logging.Arbor.d("got %s items for display", items.size)
        when {
            // A single hidden title item means the list has no real content, so the empty state is
            // shown while the title is still bound to the adapter.
            items.size == 1 && items[0] is BrowseViewItem.HiddenTitleViewItem -> {
                noItemsContainer.fadeInView()
                browseViewAdapter.items = items
            }

            // A title followed by a grouped unsupported-tasks item means every task must be done
            // on desktop, so the summary replaces the list and the adapter is cleared.
            items.size == 2 && items[1] is BrowseViewItem.UnsupportedTasksGroupedViewItem -> {
                showTasksSummary((items[1] as BrowseViewItem.UnsupportedTasksGroupedViewItem).value)
                browseViewAdapter.items = listOf()
            }

            else -> {
                noItemsContainer.visibility = View.GONE
                noItemsTasksContainer.visibility = View.GONE
                browseViewAdapter.items = items
            }
        }
        // A leading placeholder item keeps the refresh spinner running; an empty list turns it
        // off.
        val isRefreshing = items.isNotEmpty() && items[0] is BrowseViewItem.PlaceholderViewItem
        // Posted so the spinner change runs after the current layout pass rather than inside it.
        post {
            swipeRefreshLayout.isRefreshing = isRefreshing
        }
    }

    /**
     * Show the search state (empty message).
     *
     * @param searchQuery the search query for search empty state
     */
    private fun showSearchState(searchQuery: String) {
        if (searchQuery.isBlank()) {
            // A blank query shows the search provider's root empty state instead of a no-results
            // message.
            showProviderState(true, "PROVIDER_SEARCH")
        }
        else {
            textViewNoItems.text = getString(R.string.browse_empty_state_txt_no_results, searchQuery)
            textViewNoItemsSub.setText(R.string.search_empty_state_txt_no_search_results_sub)
        }
    }

    /**
     * Show the empty state of the current provider.
     *
     * @param isAtRoot whether the provider is at its root level
     * @param currentProvider the current provider id
     */
    private fun showProviderState(isAtRoot: Boolean, currentProvider: String) {
        // Throws for any provider id without an empty state, so a new provider needs an entry
        // here.
        val emptyState = when (currentProvider) {
            "PROVIDER_CONTENT_HUB" -> EmptyState.ContentHub(isAtRoot)
            "PROVIDER_TASKS" -> EmptyState.Tasks(isAtRoot)
            "PROVIDER_DOCUMENTS" -> EmptyState.Documents(isAtRoot)
            "PROVIDER_GROUPS" -> EmptyState.Groups(isAtRoot)
            "PROVIDER_SEARCH" -> EmptyState.Search(isAtRoot)
            "PROVIDER_FAVORITES" -> EmptyState.Favorites(isAtRoot)
            else -> throw Exception("Unsupported provider $currentProvider")
        }

        showEmptyState(emptyState)
    }

    /**
     * Show the empty state depending on a [EmptyState] instance.
     *
     * @param emptyState the empty state to show
     */
    private fun showEmptyState(emptyState: EmptyState) {
        when (emptyState) {
            is EmptyState.Favorites -> {
                // The illustration resource is a string naming an SVG asset, loaded through the
                // image view.
                noItemsImage.setImageAsset(getString(emptyState.illustrationResId))
                textViewNoItems.setText(emptyState.titleResId)
                val string = getString(emptyState.messageResId)
                val spannedString = spannableFactory.newSpannable(string)

                // Replaces the ':icon:' term in the favorites message with the tinted bookmark
                // icon.
                spannedString.replace(termReplacement)

                textViewNoItemsSub.setText(spannedString, TextView.BufferType.SPANNABLE)
            }

            else -> {
                noItemsImage.setImageAsset(getString(emptyState.illustrationResId))
                textViewNoItems.setText(emptyState.titleResId)
                textViewNoItemsSub.setText(emptyState.messageResId)
            }
        }
    }

    /**
     * Fade the view in from fully transparent.
     */
    private fun View.fadeInView() {
        visibility = View.VISIBLE
        // Alpha is reset to 0 so the fade always starts from fully transparent, even if the view
        // was already visible.
        alpha = 0f
        animate().alpha(1f)
                .setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                .start()
    }

    override val diModule: DI.Module get() = DI.Module("Module") {
        import(providerModule)
        import(getBrowseViewPresenterModule())
    }

    /**
     * Search has no header title here, so asking for it throws like any unknown provider.
     */
    override fun getProviderTitle(provider: String) = when(provider) {
        "PROVIDER_CONTENT_HUB" -> getString(R.string.browse_header_content_hub)
        "PROVIDER_TASKS" -> getString(R.string.browse_header_tasks)
        "PROVIDER_DOCUMENTS" -> getString(R.string.browse_header_documents)
        "PROVIDER_GROUPS" -> getString(R.string.browse_header_users)
        "PROVIDER_FAVORITES" -> getString(R.string.browse_header_favorites)
        else -> throw Exception("Unsupported")
    }

    // region ViewEvents

    override fun performViewAction(viewAction: BrowseLayoutView.ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    // endregion

    override fun onAttachedToWindow() {
        // Each property getter builds a new subscription, so every attach subscribes afresh and
        // the detach clear drops them all.
        compositeDisposable.addAll(
                browseProviderSelectionDisposable,
                browseViewItemListDisposable,
                viewActionChangeDisposable,
                scrollEventDisposable,
                updateNoItemsDisposable,
                titleChangeDisposable)

        // Subscriptions are registered before the super call, so events emitted while attaching
        // are not missed.
        super.onAttachedToWindow()

        // Initialize the main view (recycler-view).
        recyclerView.adapter           = browseViewAdapter
        recyclerView.layoutManager     = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(ListDividerDecoration(context))

        // A listener is added on every attach and none is removed here, so repeated attaches add
        // more listeners.
        recyclerView.viewTreeObserver.addOnScrollChangedListener {
            scrollPositionSubject.onNext(ScrollPosition.of(
                    recyclerView.computeHorizontalScrollOffset(),
                    recyclerView.computeVerticalScrollOffset()
            ))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear keeps the container usable, so the next attach can add subscriptions again.
        compositeDisposable.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) {
            noItemsContainer.visibility = View.GONE
            noItemsTasksContainer.visibility = View.GONE
        }

        swipeRefreshLayout.setColorSchemeColors(getColor(R.color.colorPrimary), getColor(R.color.colorPrimaryDark))
        swipeRefreshLayout.setOnRefreshListener {
            presenter.showAction(BrowseViewPresenter.Action.Refresh)
        }
        // The spinner shows at once until the first items decide its state.
        swipeRefreshLayout.isRefreshing = true

        // Underline the link to the tasks that have to be completed on desktop.
        textViewTasksToCompleteOnDesktop.run {
            // Adds the underline while keeping the existing paint flags.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG or paintFlags

            setOnClickListener {
                presenter.showAction(BrowseViewPresenter.Action.Reset)
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // The super state is stored under its own key because the saved state is wrapped in a
            // Bundle.
            super.onRestoreInstanceState(state.getParcelable<Parcelable>(STATE_ROOT_ID))
            // A Bundle state is always written with the selection list, so it is expected to be
            // present.
            val providerSelectionIds = state.getStringArrayList(STATE_PROVIDER_SELECTION_ID)!!
            setProviderSelection(providerSelectionIds)
        }
        else {
            super.onRestoreInstanceState(state)
            // With no saved selection, browsing starts at the tasks provider.
            setProviderSelection(listOf(BrowseView.BrowseNavigationEvent.TASKS.name))
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Before any provider is selected, only the super state is saved, and restore then falls
        // back to tasks.
        val providerSelection = browseProviderSelectionSubject.value
        return if (providerSelection != null) {
            val bundle = Bundle()
            bundle.putParcelable(STATE_ROOT_ID, super.onSaveInstanceState())
            bundle.putStringArrayList(STATE_PROVIDER_SELECTION_ID, ArrayList(providerSelection))
            bundle
        }
        else {
            super.onSaveInstanceState()
        }
    }

    /**
     * Select a single browse provider, unless it is already the selected one.
     *
     * @param provider  browse provider to select
     */
    fun selectProvider(provider: String) {
        if (browseProviderSelectionSubject.hasValue()) {
            val providerSelection = browseProviderSelectionSubject.value!!
            // Only the first entry is compared, so selecting the root of the current hierarchy
            // keeps any deeper selection.
            if (providerSelection.first() == provider) {
                return
            }
        }
        // Replaces the whole hierarchy with a single provider, which starts at its root.
        browseProviderSelectionSubject.onNext(listOf(provider))
    }

    /**
     * Pass the given action to the presenter on the next frame.
     */
    fun dispatchBrowseAction(browseAction: BrowseViewPresenter.Action) {
        // Posting defers the presenter call to the main thread, after the sampled scroll event has
        // been handled.
        post {
            presenter.showAction(browseAction)
        }
    }

    /**
     * The main recycler-view containing the browse items.
     */
    private val recyclerView: RecyclerView by bindView(R.id.browse_view_recycler_view)

    /**
     * The [SwipeRefreshLayout] container instance.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.browse_view_swipe_refresh)

    /**
     * The main empty state container view.
     */
    private val noItemsContainer: View by bindView(R.id.browse_view_no_items_container)

    /**
     * Container shown when there are no items due to unsupported tasks.
     */
    private val noItemsTasksContainer: View by bindView(R.id.browse_view_no_items_unsupported_tasks_container)

    /**
     * The main empty state message image.
     */
    private val noItemsImage        by bindView<SVGImageView>(R.id.browse_view_no_items_image)

    /**
     * The main empty state message title.
     */
    private val textViewNoItems     by bindView<TextView>(R.id.browse_view_no_items_message)

    /**
     * The main empty state message subtitle.
     */
    private val textViewNoItemsSub  by bindView<TextView>(R.id.browse_view_no_items_message_sub)

    /**
     * The message about tasks that have to be completed on desktop.
     */
    private val textViewTasksToCompleteOnDesktop  by bindView<TextView>(R.id.browse_view_no_items_unsupported_tasks_message_sub)

    companion object {
        private const val STATE_ROOT_ID = "STATE_ROOT"

        private const val STATE_PROVIDER_SELECTION_ID = "STATE_PROVIDER_SELECTION"

        /**
         * Size of the icons found in empty state messages.
         */
        private val ICON_SIZE_PX = 24.dpToPx
    }
}
