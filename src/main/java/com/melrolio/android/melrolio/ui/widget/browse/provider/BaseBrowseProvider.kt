package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.Processor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.RejectAllProcessor
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

/**
 * Base class to help manage state and errors for resolving [BrowseViewItem]s.
 */
abstract class BaseBrowseProvider {

    /**
     * [Observable] of data state; see [observeData] for more
     */
    private val dataState by lazy { BehaviorSubject.createDefault(valueFactory.withBrowseItems(rootItems)) }

    /**
     * Current load state, used to serialize page requests as a state machine
     */
    private val loadState = BehaviorSubject.createDefault<State>(State.Initial)

    /**
     * Factory used to create [NavValue]s from lists of [BrowseViewItem]s.
     */
    protected abstract val valueFactory: NavValue

    /**
     * Reset back to the root state internally. Used when loading fails.
     */
    private fun resetToRoot() {
        // Root data is published before the state returns to Initial, so the next requestMore asks
        // for the initial page instead of appending to failed data.
        dataState.onNext(createRootState())
        loadState.onNext(State.Initial)
    }

    /**
     * Whether or not a load request should be skipped.
     *
     * @return True if a load is in progress, or data is loaded and no more is available; false otherwise
     */
    private fun shouldLoadMore(state: State) =
            state == State.Loading || state == State.Loaded && !hasMore()

    /**
     * Load a new page, and add its items to the current data.
     */
    private fun combineWithNewData(): Single<NavValue> =
            dataState
                    .firstOrError()
                    .zipWith(loadNextPage(), BiFunction<NavValue, NavValue, Pair<NavValue, NavValue>> { a, b -> Pair(a, b) })
                    .map { (old, new) -> old.merge(new) }


    /**
     * Creates the [NavValue] holding the [rootItems].
     */
    protected fun createRootState(): NavValue = valueFactory.withBrowseItems(rootItems)

    /**
     * Called afresh for each accepts and process step; by default every change request is
     * rejected, so applyChangeRequests changes nothing.
     */
    protected open fun createItemMapper(): Processor = RejectAllProcessor()

    /**
     * Load the initial page of data.
     */
    protected abstract fun loadInitialPage(): Single<NavValue>

    /**
     * Load the next page related to the current instance; its items are added to the current data.
     */
    protected abstract fun loadNextPage(): Single<NavValue>

    /**
     * Whether or not we think this instance has more items available to request.
     *
     * @return True if more items might be requested; otherwise false.
     */
    abstract fun hasMore(): Boolean

    /**
     * The current [NavValue] for the instance.
     *
     * @return [Observable] that emits the current [NavValue] and its updates
     */
    open fun observeData(): Observable<NavValue> = dataState

    /**
     * Reset the data to the [rootItems] and trigger a load for data.
     */
    open fun refresh(): Completable = Single
            .fromCallable { loadState.blockingFirst() }
            .doOnSuccess { com.toxicbakery.logging.Arbor.d("Refreshing provider %s", javaClass.simpleName) }
            .flatMapCompletable { stateValue ->
                if (stateValue == State.Loading) {
                    // A load is already running, so the current data is only re-emitted; resetting
                    // here would let a second load run alongside the first.
                    sync()
                } else {
                    // Data is reset to the root before the state turns Initial, so observers see
                    // the placeholder while the first page loads.
                    dataState.onNext(createRootState())
                    loadState.onNext(State.Initial)

                    // With the state now Initial, this load always fetches the initial page rather
                    // than a next page.
                    requestMore()
                }
            }

    /**
     * Load the next page of items and append them to the [dataState].
     *
     * @return An empty [Completable] that completes when loading succeeds, or when loading is skipped
     */
    open fun requestMore(): Completable = Single
            .fromCallable { loadState.blockingFirst() }
            .doOnSuccess { com.toxicbakery.logging.Arbor.d("Requesting more from provider %s", javaClass.simpleName) }
            .flatMapCompletable { originalState ->
                if (shouldLoadMore(originalState)) {
                    // Skipping still completes normally, so callers cannot tell a skipped load
                    // from a finished one.
                    Completable.complete()
                } else {
                    // The state is captured before Loading is set, so resolveState picks initial
                    // page versus next page from the prior state and never sees Loading.
                    Single
                            .fromCallable { loadState.onNext(State.Loading) }
                            .flatMapCompletable { sync() }
                            .andThen(resolveState(originalState))
                            .doOnSuccess {
                                // The result is rebuilt through the factory from its items before
                                // publishing, then the state becomes Loaded so hasMore decides
                                // later loads.
                                dataState.onNext(valueFactory.withBrowseItems(it.browseItems))
                                // Any error, including one from the next-page zip, drops all
                                // loaded pages back to the root and Initial.
                                loadState.onNext(State.Loaded)
                            }
                            .doOnError { resetToRoot() }
                            .ignoreElement()
                }
            }

    /**
     * Re-emit the current value of the [dataState].
     *
     * @return [Completable] that completes once the value has been re-emitted
     */
    open fun sync(): Completable = dataState
            .firstOrError()
            .map { items -> dataState.onNext(items) }
            .ignoreElement()

    /**
     * Apply [requests] to the [dataState] and publish the resulting [NavValue].
     *
     * @param requests Set of requests to apply to the current items
     * @return a [Completable] that represents applying the accepted [requests] to the current items
     */
    open fun <T : Any> applyChangeRequests(requests: List<ChangeRequest<T>>): Completable = Observable
            .fromIterable(requests)
            .filter { request -> createItemMapper().accepts(request) }
            // start from the current items and apply each accepted request in turn
            .scanWith(
                    { dataState.blockingFirst().browseItems },
                    { browseItems: List<BrowseViewItem<*>>, changeRequest: ChangeRequest<T> ->
                        createItemMapper().process(browseItems, changeRequest)
                    })
            .lastOrError()
            .map { browseViewItems -> valueFactory.withBrowseItems(browseViewItems) }
            .flatMapCompletable { navValue -> Completable.fromCallable { dataState.onNext(navValue) } }

    /**
     * Resolve the data to load for the given state.
     *
     * @param originalState State before the load was requested
     * @return Initial page when nothing is loaded yet, otherwise the current data combined with the next page
     */
    private fun resolveState(originalState: State): Single<NavValue> = when (originalState) {
        // Initial replaces the data with the first page; Loaded appends the next page to what is
        // already held.
        State.Initial -> loadInitialPage()
        State.Loaded -> combineWithNewData()
        // requestMore sets Loading before calling here and passes the earlier state, so reaching this
        // branch means that order was broken.
        State.Loading -> throw IllegalStateException("Invalid state Loading")
    }

    /**
     * States of operation for the instance.
     */
    private sealed class State {
        /**
         * The instance is ready to request.
         */
        object Initial : State()

        /**
         * The instance is awaiting a result.
         */
        object Loading : State()

        /**
         * The instance has loaded data.
         */
        object Loaded : State()
    }

    /**
     * One shared placeholder list seeds every provider's root state, so it is read-only and common
     * to all instances.
     */
    private companion object {
        val rootItems: List<BrowseViewItem<*>> = listOf(BrowseViewItem.PlaceholderViewItem())
    }
}
