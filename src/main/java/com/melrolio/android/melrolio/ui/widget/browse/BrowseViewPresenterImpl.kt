/*
 * Drives a browse widget: it turns the view's provider selections into a stack of data providers,
 * and turns user actions into changes on that stack. The last key of each selection list is looked
 * up in NavMapRegistry for the view's browseContext. If that stack is empty, a root provider is
 * pushed; the data stream then goes to the view. Actions sent to showAction go through a
 * PublishSubject and are mapped to Completables that push, pop, reset, search, refresh or sync the
 * current stack. Most of them post a DepthChange on the shared EventBus, which this presenter also
 * reads back to tell the view whether it is at the root. attachView creates the subscriptions and
 * refreshView disposes them, so attachView must run again before the presenter reacts to anything.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView as BrowseLayoutView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView.ViewAction
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2 as BrowseViewPresenter
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2.Action as BrowseAction
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider as BrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.ContentHubConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.StorageBrowseProvider as ContentHubDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.DocumentDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.DocumentDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.FavoritesBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavigationProvider as NavigableDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.SearchDataProvider as TagDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.TagDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.TaskBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.UserDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.UserDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.exception.NavigateUpFromRootException
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchConfig as ContentHubSearchConfig
import com.melrolio.android.melrolio.ui.widget.browse.request.search.ContentHubSearchSource as ContentHubSearchDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchDataProvider as QueryDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SuggestionDataProvider as SearchDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchDataProviderConfig
import com.toxicbakery.logging.Arbor
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Proxy

/**
 * Each factory builds a new provider instance from its config. Factories called inside a flatMap
 * lambda run again on every retry, while those called as plain arguments, as in openSearch, run
 * once per action.
 */
internal class BrowseViewPresenterImpl(
    private val analyticsBrowse: AnalyticsBrowse,
    private val browseEventBus: EventBus<BrowseEvent>,
    private val dataProviderStore: NavMapRegistry,
    private val documentsDataProviderFactory: (DocumentDataProviderConfig) -> DocumentDataProvider,
    private val favoritesDataProviderFactory: (String) -> FavoritesBrowseProvider,
    private val searchDataProviderFactory: (SearchDataProviderConfig) -> SearchDataProvider,
    private val contentHubDataProviderFactory: (ContentHubConfig) -> ContentHubDataProvider,
    private val searchContentHubDataProviderFactory: (ContentHubSearchConfig) -> ContentHubSearchDataProvider,
    private val tagDataProviderFactory: (TagDataProviderConfig) -> TagDataProvider,
    private val tasksDataProviderFactory: (String) -> TaskBrowseProvider,
    private val userDataProviderFactory: (UserDataProviderConfig) -> UserDataProvider
) : BasePresenter<BrowseLayoutView>(), BrowseViewPresenter {

    /**
     * Holds the four subscriptions from attachView. clear() disposes them but keeps the container
     * usable, so a later attachView can add new ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * Shared by showAction and the presenter itself, for example Dismiss, Close and Back. Being a
     * PublishSubject, it drops actions sent while subscribeBrowseActions is not subscribed.
     * flatMapCompletable merges the inner Completables, so an action does not wait for an earlier
     * asynchronous one to finish.
     */
    private val browseActionSubject: Subject<BrowseAction> = PublishSubject.create()
    /**
     * Built only on first use. It serves as the fallback top provider in openSearchRequest when
     * the stack has none, so the equality check there always has something to compare.
     */
    private val defaultSearchProvider: SearchDataProvider by lazy {
        searchDataProviderFactory(SearchDataProviderConfig(""))
    }

    override fun refreshView() {
        super.refreshView()
        // Only the subscriptions are dropped. The subject, the registry stacks and the lazy search
        // provider survive the refresh.
        disposables.clear()
    }

    override fun attachView(view: BrowseLayoutView) {
        // Runs before the subscriptions are built, and all of them read `view`.
        super.attachView(view)
        disposables.addAll(
            subscribeBrowseActions(),
            subscribeBrowseEvents(),
            subscribeProviderSelection(),
            observeProviderChanges()
        )
    }

    private fun subscribeProviderSelection(): Disposable {
        return browseProviderSelectionObservable
            .distinctUntilChanged()
            .subscribe(::onProviderSelection)
    }

    /**
     * This is a separate subscription to the same stream, so it counts its own emissions. For
     * example, last keys A, A, B, C become A, B, C after distinctUntilChanged, and only C is
     * reported. Keys with no branch here, such as "PROVIDER_GROUPS", send nothing.
     */
    private fun observeProviderChanges(): Disposable {
        // Only selections after the first two are tracked
        return browseProviderSelectionObservable
            .distinctUntilChanged()
            .skip(2)
            .subscribe { providerChanged ->
                when (providerChanged) {
                    "PROVIDER_CONTENT_HUB" -> analyticsBrowse.navigateToContentHub()
                    "PROVIDER_TASKS" -> analyticsBrowse.navigateToTasks()
                    "PROVIDER_DOCUMENTS" -> analyticsBrowse.navigateToDocuments()
                    "PROVIDER_SEARCH" -> analyticsBrowse.navigateToSearch()
                    "PROVIDER_FAVORITES" -> analyticsBrowse.navigateToBookmarks()
                }
            }
    }

    private val browseProviderSelectionObservable: Observable<String>
        get() {
            // The getter builds a new chain on each access. An empty selection list makes last()
            // throw NoSuchElementException, which errors that chain.
            return view.browseProviderSelectionObservable
                .map { selections -> selections.last() }
        }

    /**
     * Resolves the provider stack again each time it is subscribed, from the first selection the
     * view's stream emits. If that stream completes without emitting, the Maybe is empty and the
     * callers' flatMaps complete without acting.
     */
    private val currentDataProvider: Maybe<NavigableDataProvider>
        get() = dataProviderObservable
            .firstElement()

    /**
     * An empty stack for any key except search gets a root provider pushed, followed by Dismiss,
     * which runs requestMore to load it. A stack that already has providers gets Close, which runs
     * syncItems. An empty search stack is left alone. In every case the depth is posted and the
     * view is given the stack's data stream.
     */
    private fun onProviderSelection(providerKey: String) {
        val topProvider = getDataProvider(providerKey)

        if (!topProvider.hasProviders()) {
            // openProviderFor has no branch for "PROVIDER_SEARCH" and would throw, so search
            // stacks are filled only by the query actions.
            if (providerKey != "PROVIDER_SEARCH") {
                // Blocks the calling thread until the push ends, so the Dismiss below is handled
                // with the new provider already on the stack. A push error is rethrown from here.
                openProviderFor(providerKey, topProvider).blockingAwait()
                browseActionSubject.onNext(BrowseAction.Dismiss)
            }
        } else {
            browseActionSubject.onNext(BrowseAction.Close)
        }

        // The view reads this depth in subscribeBrowseEvents: a stack size of 1 maps to isAtRoot =
        // true, and 2 maps to false.
        browseEventBus.post(
            BrowseEvent.DepthChange(
                view.browseContext,
                topProvider.getStackSize()
            )
        )
        view.performViewAction(ViewAction.BrowseItemListChangedAction(topProvider.observeData()))
    }

    /**
     * Builds the root provider for a top-level key, using the title the view returns for that key.
     * Any other key throws right away, before a Completable exists.
     */
    private fun openProviderFor(providerKey: String, topProvider: NavigableDataProvider): Completable {
        val newProvider: BrowseProvider = when (providerKey) {
            "PROVIDER_CONTENT_HUB" -> contentHubDataProviderFactory(
                ContentHubConfig.ContentHubRootConfig(view.getProviderTitle("PROVIDER_CONTENT_HUB"))
            )
            "PROVIDER_TASKS" -> tasksDataProviderFactory(view.getProviderTitle("PROVIDER_TASKS"))
            "PROVIDER_DOCUMENTS" -> documentsDataProviderFactory(
                DocumentDataProviderConfig(
                    "",
                    view.getProviderTitle("PROVIDER_DOCUMENTS"),
                    view.browseContext
                )
            )
            "PROVIDER_GROUPS" -> userDataProviderFactory(
                UserDataProviderConfig(
                    "",
                    view.getProviderTitle("PROVIDER_GROUPS")
                )
            )
            "PROVIDER_FAVORITES" -> favoritesDataProviderFactory(view.getProviderTitle("PROVIDER_FAVORITES"))
            else -> throw Exception("Unsupported provider $providerKey")
        }
        // The caller subscribes to this Completable, so the push happens on the caller's schedule.
        return topProvider.pushProvider(newProvider)
    }

    private fun openSearch(query: String): Completable {
        // The search provider is created here, once per Query action, so retries of this
        // Completable reuse the same instance in the equality check.
        return openSearchRequest(
            query,
            searchDataProviderFactory(SearchDataProviderConfig(query))
        )
    }

    // A request for the provider that is already on top of the stack is ignored
    private fun openSearchRequest(query: String, provider: BrowseProvider): Completable {
        // fromCallable delays the view's query change until subscription, so the search text
        // updates before the stack is read. This happens even when the request is then ignored or
        // the current provider is empty.
        return Completable.fromCallable {
            view.performViewAction(ViewAction.ProviderQueryChangeAction(query))
        }
            .andThen(currentDataProvider)
            .flatMapSingle { navigableDataProvider ->
                navigableDataProvider.findTopProvider()
                    .toSingle(defaultSearchProvider)
                    .map { topProvider -> navigableDataProvider to topProvider }
            }
            .flatMapCompletable { (navigableDataProvider, topProvider) ->
                if (topProvider == provider) {
                    Completable.fromCallable { Arbor.d("Ignoring search request for $query") }
                } else {
                    // Resetting first makes a search replace whatever is open instead of nesting
                    // under it. requestMore then loads the first page of the new provider.
                    navigableDataProvider.resetStack()
                        .andThen(navigableDataProvider.pushProvider(provider))
                        .andThen(navigableDataProvider.requestMore())
                        .doOnComplete { Arbor.d("Opened new search for $query") }
                }
            }
            .doOnComplete { Arbor.d("Finished open search request for ${query}") }
    }

    /**
     * Posts the expected depth (stack size + 1) before the push, so the view leaves its root state
     * before the folder loads. On error a Back action is queued and the error still propagates.
     * processBrowseAction's retry then runs the whole chain again, posting the event and queueing
     * Back once per failed attempt.
     */
    private fun openFolder(action: BrowseAction.OpenFolder): Completable {
        return currentDataProvider
            .flatMapSingle { navigableDataProvider ->
                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        navigableDataProvider.getStackSize() + 1
                    )
                )
                // openProvider is handed the stack and a new documents provider. Its success value
                // is not used here, because ignoreElement drops it.
                openProvider(navigableDataProvider,
                    documentsDataProviderFactory(
                        DocumentDataProviderConfig(action.id, action.name, view.browseContext)
                    )
                )
            }
            .doOnSuccess { Arbor.d("Opened folder $action") }
            .doOnError { error ->
                Arbor.w(error, "Failed to open folder $action")
                browseActionSubject.onNext(BrowseAction.Back)
            }
            .ignoreElement()
    }

    /**
     * Follows the same pattern as openFolder: it predicts the depth first and queues Back on
     * error, but with a user provider built from the action's id and name.
     */
    private fun openGroup(action: BrowseAction.OpenGroup): Completable {
        return currentDataProvider
            .flatMapSingle { navigableDataProvider ->
                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        navigableDataProvider.getStackSize() + 1
                    )
                )
                openProvider(navigableDataProvider,
                    userDataProviderFactory(
                        UserDataProviderConfig(action.id, action.name)
                    )
                )
            }
            .doOnSuccess { Arbor.d("Opened group $action") }
            .doOnError { error ->
                Arbor.w(error, "Failed to open group $action")
                browseActionSubject.onNext(BrowseAction.Back)
            }
            .ignoreElement()
    }

    /**
     * Unlike openFolder, the depth is posted after the push succeeds and is read from the
     * resulting provider, and a failure queues no Back.
     */
    private fun openTag(action: BrowseAction.OpenTag): Completable {
        return currentDataProvider
            .flatMapSingle { navigableDataProvider ->
                openProvider(navigableDataProvider,
                    tagDataProviderFactory(TagDataProviderConfig(action.name))
                )
            }
            .doOnSuccess { navProvider ->
                Arbor.d("Opened tag $action")
                // Uses the actual stack size after the push rather than a predicted one.
                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        navProvider.getStackSize()
                    )
                )
            }
            .ignoreElement()
    }

    /**
     * Opens a storage-provider root from the action's name and id. An error is logged here and
     * then passed on to processBrowseAction's retry.
     */
    private fun openStorageProvider(action: BrowseAction.OpenStorageProvider): Completable {
        return currentDataProvider
            .flatMapSingle { navigableDataProvider ->
                openProvider(navigableDataProvider,
                    contentHubDataProviderFactory(
                        ContentHubConfig.ContentHubProviderConfig(action.name, action.id)
                    )
                )
            }
            .doOnSuccess { navProvider ->
                Arbor.d("Opened storage provider $action")
                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        navProvider.getStackSize()
                    )
                )
            }
            .doOnError { Arbor.e(it) }
            .ignoreElement()
    }

    /**
     * Like openStorageProvider, but the config also carries the providerId of the folder's owning
     * provider.
     */
    private fun openStorageProviderFolder(action: BrowseAction.OpenStorageProviderFolder): Completable {
        return currentDataProvider
            .flatMapSingle { navigableDataProvider ->
                openProvider(navigableDataProvider,
                    contentHubDataProviderFactory(
                        ContentHubConfig.ContentHubFolderConfig(action.name, action.id, action.providerId)
                    )
                )
            }
            .doOnSuccess { navProvider ->
                Arbor.d("Opened storage provider folder $action")
                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        navProvider.getStackSize()
                    )
                )
            }
            .ignoreElement()
    }

    /**
     * Serves both QueryStorageProvider and QueryStorageProviderFolder, which build identical
     * configs from providerId and query, so both go through the same replace-or-ignore logic as
     * openSearch.
     */
    private fun openContentHubSearch(providerId: String, query: String): Completable {
        return openSearchRequest(
            query,
            searchContentHubDataProviderFactory(
                ContentHubSearchConfig.SearchContentHubProviderConfig(query, providerId)
            )
        )
    }

    private fun logStorageProviderAction(action: BrowseAction.OpenStorageProviderDocument): Completable {
        // Logs once, when processAction builds the Completable; retries do not log again.
        Arbor.v("Storage provider action $action")

        // Only resolves the current provider and discards it. The stack is left untouched.
        return currentDataProvider
            .ignoreElement()
    }

    private fun refresh(): Completable {
        return currentDataProvider
            .flatMapCompletable(NavigableDataProvider::refresh)
            .doOnComplete { Arbor.d("Refreshed items") }
    }

    private fun requestMore(): Completable {
        return currentDataProvider
            .flatMapCompletable(NavigableDataProvider::requestMore)
    }

    /**
     * Reloads the registry's providers for this context, then runs the selection logic again for
     * the current key.
     */
    private fun reset(): Completable {
        return dataProviderStore.fetchProviders(view.browseContext)
            .doOnComplete { Arbor.d("Reset browse layout") }
            .andThen(openSelectedProvider())
    }

    /**
     * Subscribes to currentDataProvider twice, once to run syncWithTitle and once more to read the
     * stack size for the depth event.
     */
    private fun syncItems(): Completable {
        return currentDataProvider
            .flatMapCompletable(NavigableDataProvider::syncWithTitle)
            .andThen(currentDataProvider)
            .doOnSuccess {
                Arbor.d("Sync'd items")
                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        it.getStackSize()
                    )
                )
            }
            .ignoreElement()
    }

    /**
     * Forwards the new title to the bus together with the view's browseContext.
     */
    private fun sendBrowseEvent(action: BrowseAction.TitleChanged): Completable {
        return Completable.fromCallable {
            browseEventBus.post(
                BrowseEvent.TitleChanged(
                    view.browseContext,
                    action.title
                )
            )
        }
    }

    /**
     * The Reset action only posts UnsupportedTasksSelected; reloading the stack is done by Retry
     * through reset().
     */
    private fun sendResetEvent(): Completable {
        return Completable.fromCallable {
            browseEventBus.post(BrowseEvent.UnsupportedTasksSelected(view.browseContext))
        }
    }

    private fun getDataProvider(providerKey: String): NavigableDataProvider {
        return dataProviderStore.getProvider(view.browseContext, providerKey)
    }

    /**
     * Maps each selection to the registry's stack for that key, without distinctUntilChanged.
     */
    private val dataProviderObservable: Observable<NavigableDataProvider>
        get() = browseProviderSelectionObservable
            .map(::getDataProvider)

    private fun openSelectedProvider(): Completable {
        // Reads the view's stream directly rather than the distinct one, so onProviderSelection
        // runs even if the key has not changed. firstOrError fails with NoSuchElementException if
        // the stream completes empty.
        return view.browseProviderSelectionObservable
            .firstOrError()
            .map { it.last() }
            .flatMapCompletable { provider ->
                Completable.fromCallable { onProviderSelection(provider) }
            }
    }

    private fun subscribeBrowseActions(): Disposable {
        // subscribe() has no error callback. This relies on processBrowseAction completing every
        // inner Completable so the subject subscription never ends.
        return browseActionSubject
            .doOnNext { Arbor.d("handleBrowseAction(%s)", it.javaClass.simpleName) }
            .flatMapCompletable(::processBrowseAction)
            .subscribe()
    }

    /**
     * retry(3) means up to four attempts. The first doOnError logs each failure, four times if all
     * attempts fail. The second doOnError shows the generic error only once, after the last
     * attempt. onErrorComplete then ends the failure quietly so later actions are still handled.
     */
    private fun processBrowseAction(browseAction: BrowseAction): Completable {
        return processAction(browseAction)
            .doOnError { Arbor.e(it, "Error processing \$${browseAction.javaClass.simpleName}") }
            .retry(3)
            .doOnError { view.performViewAction(ViewAction.DisplayErrorAction(BrowseLayoutView.ErrorKind.GENERIC)) }
            .onErrorComplete()
    }

    private fun processAction(browseAction: BrowseAction): Completable {
        // This when is an expression with no else, so it must cover every subtype of Action.
        // Adding a subtype fails compilation until a branch is added here.
        return when (browseAction) {
            is BrowseAction.Back -> navigateUp()
            is BrowseAction.Reset -> sendResetEvent()
            is BrowseAction.Close -> syncItems()
            is BrowseAction.Dismiss -> requestMore()
            is BrowseAction.OpenFolder -> openFolder(browseAction)
            is BrowseAction.OpenGroup -> openGroup(browseAction)
            is BrowseAction.OpenStorageProvider -> openStorageProvider(browseAction)
            is BrowseAction.OpenStorageProviderFolder -> openStorageProviderFolder(browseAction)
            is BrowseAction.OpenStorageProviderDocument -> logStorageProviderAction(browseAction)
            is BrowseAction.OpenTag -> openTag(browseAction)
            is BrowseAction.Query -> openSearch(browseAction.query)
            is BrowseAction.QueryStorageProvider -> openContentHubSearch(browseAction.providerId, browseAction.query)
            is BrowseAction.QueryStorageProviderFolder -> openContentHubSearch(browseAction.providerId, browseAction.query)
            is BrowseAction.Refresh -> refresh()
            is BrowseAction.Retry -> reset()
            is BrowseAction.TitleChanged -> sendBrowseEvent(browseAction)
        }
    }

    /**
     * Pops the stack, then reads the new top. If the new top is a query provider, its query is put
     * back into the view. The new depth is then posted.
     */
    private fun navigateUp(): Completable {
        return currentDataProvider
            .flatMapSingle { navProvider -> navigateUpProvider(navProvider) }
            .doOnSuccess { (navProvider, topProvider) ->
                Arbor.d("Navigated up successfully")
                // Keeps the search field in step with the search that is back on top after the
                // pop.
                if (topProvider is QueryDataProvider) {
                    view.performViewAction(ViewAction.ProviderQueryChangeAction(topProvider.config.query))
                }

                browseEventBus.post(
                    BrowseEvent.DepthChange(
                        view.browseContext,
                        navProvider.getStackSize()
                    )
                )
            }
            .ignoreElement()
            .doOnError { throwable ->
                if (throwable is NavigateUpFromRootException) {
                    // Navigating up from the root is expected, so it leads only to a NoOpAction
                    // and no error log.
                    view.performViewAction(ViewAction.NoOpAction)
                } else {
                    Arbor.e(throwable, "Failed to navigate up")
                }
            }
            .onErrorResumeNext { Completable.complete() }
    }

    /**
     * Pairs the stack with its top provider after the pop, so navigateUp can use both in a single
     * success callback.
     */
    private fun navigateUpProvider(provider: NavigableDataProvider): Single<Pair<NavigableDataProvider, BaseBrowseProvider>> {
        return provider.navigateUp()
            .andThen(provider.currentTopProvider)
            .map { topProvider -> provider to topProvider }
    }

    /**
     * Entry point from the view. Actions are handled only while attachView's subscriptions are
     * active.
     */
    override fun showAction(browseAction: BrowseAction) {
        browseActionSubject.onNext(browseAction)
    }

    private fun subscribeBrowseEvents(): Disposable {
        // Reads every DepthChange on the shared bus, including the ones this presenter posts, and
        // does not filter by browseContext.
        return browseEventBus.asObservable()
            .filter { browseEvent -> browseEvent is BrowseEvent.DepthChange }
            .map { browseEvent -> (browseEvent as BrowseEvent.DepthChange).navigationDepth }
            .map { depth -> depth <= 1 }
            .map { isAtRoot -> ViewAction.ProviderDepthChange(isAtRoot) }
            .subscribe(view::performViewAction)
    }

    override fun createView(): BrowseLayoutView {
        // Returns a dynamic proxy that implements BrowseLayoutView and sends every call to
        // NoopInvocationHandler.
        return Proxy.newProxyInstance(
            BrowseLayoutView::class.java.classLoader,
            arrayOf(BrowseLayoutView::class.java),
            NoopInvocationHandler
        ) as BrowseLayoutView
    }
}
