/*
 * Drives the selection view through a reactive work queue. View selections and REFRESH or SYNC
 * commands are pushed as Work items into one subject. Each item becomes a Completable run against
 * the NavigationProvider that NavMapRegistry returns for the view's browse context and the
 * selection's title. A separate subscription, replaced on every provider switch, pushes that
 * provider's browse items to the view. attachView must run before work is handled, and refreshView
 * tears the subscriptions down.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.functionality.BrowseContract
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavigationProvider
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Proxy

internal class CcmpObjectSelectionViewPresenterImpl(
    private val dataProviderStore: NavMapRegistry
) : BasePresenter<CcmpObjectSelectionLayoutView>(), SelectionPresenter {
    sealed class Work {
        data class NavigateToProvider(val selectionProvider: BrowseContract) : Work()

        object Refresh : Work()

        object Sync : Work()
    }

    private val disposables = CompositeDisposable()
    /**
     * Holds the current provider's list subscription. It starts already disposed, so the first
     * switch can dispose it without a null check.
     */
    private var workDisposable: Disposable = Disposables.disposed()

    /**
     * A PublishSubject keeps no backlog, so work pushed before attachView subscribes to it is
     * dropped.
     */
    private val workSubject: Subject<Work> = PublishSubject.create()

    private fun doWork(work: Work): Completable = when (work) {
        is Work.NavigateToProvider -> switchProvider(work.selectionProvider)
        is Work.Refresh -> refreshWork()
        is Work.Sync -> syncWork()
    }

    override fun handleCommand(command: SelectionPresenter.Defaults.Command) {
        when (command) {
            // Commands only enqueue work; the refresh or sync itself runs inside the work
            // subscription.
            SelectionPresenter.Defaults.Command.REFRESH -> workSubject.onNext(Work.Refresh)
            SelectionPresenter.Defaults.Command.SYNC -> workSubject.onNext(Work.Sync)
        }
    }

    private fun subscribeNavValue(navigationProvider: NavigationProvider): Disposable =
        navigationProvider.observeData()
            .map { it.withBrowseItems(it.browseItems) }
            .subscribe {
                requireView().dispatchAction(
                    CcmpObjectSelectionLayoutView.ViewAction.DisplayItemList(
                        it.browseItems
                    )
                )
            }

    private fun providerDataProvider(provider: BrowseContract): NavigationProvider {
        return dataProviderStore.getProvider(
            requireView().browseContext,
            provider.title
        )
    }

    private fun subscribeSelectionProvider(): Disposable =
        requireView().selectionProviderObservable
            .map { Work.NavigateToProvider(it) as Work }
            .subscribe(workSubject::onNext)

    /**
     * flatMapCompletable does not queue. Work items can run at the same time; an item that fails
     * completes on its own, so later work still runs.
     */
    private fun subscribeWork(): Disposable =
        workSubject.flatMapCompletable { work -> Completable.defer { doWork(work) }.onErrorComplete() }
            .subscribe()

    override fun refreshView() {
        // Blocks the calling thread until the registry has fetched providers for the current
        // context, and only then runs the base refresh.
        dataProviderStore.fetchProviders(requireView().browseContext).blockingAwait()
        super.refreshView()
        // Drops the work and selection subscriptions, which only attachView creates again.
        disposables.clear()
        // The list subscription is rebound when the next attachView's selection switches the
        // provider again.
        workDisposable.dispose()
    }

    private fun switchProvider(provider: BrowseContract): Completable =
        Single.just(provider)
            .doOnSuccess {
                com.toxicbakery.logging.Arbor.d("switchFunctionalityProviders(${it::class.java.simpleName}")
                // The previous provider's list subscription is disposed before the new one is
                // bound, so only the selected provider's items reach the view.
                workDisposable.dispose()
                workDisposable = subscribeNavValue(providerDataProvider(it))
            }
            .map { providerDataProvider(it) to it.provider }
            .flatMapCompletable { (dataProvider, browseProvider) ->
                dataProvider.resetStack()
                    .andThen(dataProvider.pushProvider(browseProvider))
                    .andThen(dataProvider.requestMore())
            }

    /**
     * Acts on the provider for the view's current selection. If the selection stream completes
     * without a value, firstOrError fails and the work item completes silently.
     */
    private fun refreshWork(): Completable =
        requireView().selectionProviderObservable.firstOrError()
            .map { providerDataProvider(it) }
            .flatMapCompletable(NavigationProvider::refresh)

    private fun syncWork(): Completable =
        requireView().selectionProviderObservable.firstOrError()
            .map { providerDataProvider(it) }
            .flatMapCompletable(NavigationProvider::sync)

    override fun attachView(view: CcmpObjectSelectionLayoutView) {
        super.attachView(view)
        // super.attachView runs first so that requireView works in both subscriptions. The work
        // subscription is created before the selection one, so a selection emitted during
        // subscribe is not lost to the PublishSubject.
        disposables.addAll(subscribeWork(), subscribeSelectionProvider())
    }

    /**
     * Returns a dynamic proxy that implements the view interface and hands every call to
     * NoopInvocationHandler.
     */
    override fun createView(): CcmpObjectSelectionLayoutView = Proxy.newProxyInstance(
        CcmpObjectSelectionLayoutView::class.java.classLoader,
        arrayOf(CcmpObjectSelectionLayoutView::class.java),
        NoopInvocationHandler
    ) as CcmpObjectSelectionLayoutView
}
