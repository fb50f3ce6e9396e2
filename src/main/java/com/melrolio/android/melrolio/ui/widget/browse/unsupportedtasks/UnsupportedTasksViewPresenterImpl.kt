/*
 * Turns view events and selection changes into one stream of work items, each run as a
 * Completable. attachView subscribes the work stream and then the selection stream. Each selection
 * becomes NavigateToProvider work, which moves the data subscription to the provider matching the
 * selection title. It then resets that provider's stack, pushes the selected provider and requests
 * more. Provider data goes back to the view as DisplayItemList actions. refreshView blocks until
 * providers are fetched for the browse context, then drops all subscriptions. createView returns a
 * dynamic proxy of the view interface backed by NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.functionality.BrowseContract
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavigationProvider as NavigableDataProvider
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Proxy

internal class UnsupportedTasksViewPresenterImpl(
    private val dataProviderStore: NavMapRegistry
) : BasePresenter<UnsupportedTasksLayoutView>(), UnsupportedTasksViewPresenter {

    private val disposables = CompositeDisposable()

    /**
     * Holds the data subscription to the current provider. It starts disposed, so the first switch
     * can dispose it with no effect.
     */
    private var subscription = Disposables.disposed()

    sealed class Work {
        object SyncWork : Work()
        object RefreshWork : Work()
        data class NavigateToProvider(val selectionProvider: BrowseContract): Work()
    }

    /**
     * A PublishSubject keeps nothing, so work sent before bindWork subscribes in attachView is
     * dropped.
     */
    private val workSubject: Subject<Work> = PublishSubject.create()

    override fun refreshView() {
        // blockingAwait holds the calling thread until the fetch finishes. A fetch error is thrown
        // from here before super.refreshView or the teardown runs.
        dataProviderStore.fetchProviders(view.browseContext).blockingAwait()

        super.refreshView()
        // Drops the work, selection and navigation subscriptions; they are rebuilt only by the
        // next attachView, whose selection switches the provider again.
        disposables.clear()
        subscription.dispose()
    }

    override fun onEvent(event: UnsupportedTasksViewPresenter.ViewEvent) {
        // The when is exhaustive over the sealed ViewEvent, so a new event subclass must be
        // handled here before this compiles.
        return when (event) {
            UnsupportedTasksViewPresenter.ViewEvent.RefreshEvent -> workSubject.onNext(Work.RefreshWork)
            UnsupportedTasksViewPresenter.ViewEvent.SyncEvent -> workSubject.onNext(Work.SyncWork)
        }
    }

    override fun attachView(view: UnsupportedTasksLayoutView) {
        super.attachView(view)

        // bindWork must subscribe first. If the selection observable emits during subscription,
        // the NavigateToProvider item then reaches a subscribed workSubject instead of being
        // dropped.
        disposables.addAll(
            bindWork(),
            bindSelection()
        )
    }

    override fun createView(): UnsupportedTasksLayoutView = Proxy.newProxyInstance(
        UnsupportedTasksLayoutView::class.java.classLoader,
        arrayOf(UnsupportedTasksLayoutView::class.java),
        NoopInvocationHandler
    ) as UnsupportedTasksLayoutView

    private fun doWork(work: Work) = when (work) {
        is Work.SyncWork -> syncProvider()
        is Work.RefreshWork -> refreshProvider()
        is Work.NavigateToProvider -> switchProvider(work.selectionProvider)
    }

    /**
     * Will subscribe to receive events from [data sources][NavigableDataProvider]
     */
    private fun bindNavigation(
        navigationProvider: NavigableDataProvider
    ): Disposable {
        val observable = navigationProvider.observeData()
        return observable
                .map { navValue -> UnsupportedTasksLayoutView.ViewAction.DisplayItemList(navValue.browseItems) }
                .subscribe(view::performViewAction)
    }

    /**
     * Providers are looked up by browse context and selection title, so two selections with the
     * same title share one provider.
     */
    private fun providerFor(selectionProvider: BrowseContract) = dataProviderStore.getProvider(view.browseContext, selectionProvider.title)

    private fun bindSelection(): Disposable = view.selectionProviderObservable
        .map { Work.NavigateToProvider(it) }
        .subscribe(workSubject::onNext)

    /**
     * flatMapCompletable runs work items concurrently; an error in one item completes that item
     * only, so later work still runs.
     */
    private fun bindWork() =
        workSubject.flatMapCompletable { doWork(it).onErrorComplete() }.subscribe()

    //region Work
    private fun switchProvider(selectionProvider: BrowseContract): Completable {
        return Single.just(selectionProvider)
                .doOnSuccess {
                    com.toxicbakery.logging.Arbor.d("switchFunctionalityProviders(${it.javaClass.simpleName}")
                    // Disposing before rebinding keeps one provider feeding the view at a time.
                    subscription.dispose() // Stop observing the current provider for data
                    subscription = bindNavigation(providerFor(selectionProvider))
                }
                .map { Pair(providerFor(it), it.provider) }
                .flatMapCompletable {
                    val functionaltyNavProvider = it.first
                    val neoDataProvider = it.second
                    // andThen runs each step only after the previous one completes: reset, then
                    // push, then request more.
                    functionaltyNavProvider.resetStack()
                            .andThen(functionaltyNavProvider.pushProvider(neoDataProvider))
                            .andThen(functionaltyNavProvider.requestMore())
                }
    }

    private fun refreshProvider(): Completable {
        // If the selection observable completes without emitting, firstOrError errors, and
        // bindWork's onErrorComplete turns that into completion. If it never emits, this item
        // never completes, while other items still run.
        return view.selectionProviderObservable.firstOrError()
                .map(this::providerFor)
                .flatMapCompletable(NavigableDataProvider::refresh)
    }

    /**
     * Mirrors refreshProvider but calls sync on the provider for the first selection.
     */
    private fun syncProvider(): Completable = view.selectionProviderObservable.firstOrError()
            .map(this::providerFor)
            .flatMapCompletable(NavigableDataProvider::sync)
    //endregion
}
