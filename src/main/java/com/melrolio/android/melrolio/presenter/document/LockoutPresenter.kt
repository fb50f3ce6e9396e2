/*
 * Turns screen events from the attached view into screen actions sent back to that view. On
 * attach, it subscribes to the view's event stream and maps each event to a stream of actions.
 * Those actions are delivered through the view's onScreenAction. The subscription is kept in a
 * CompositeDisposable, which refreshView clears. createView supplies a proxy view that routes
 * every call to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.ScreenView as LockoutView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class LockoutPresenter(
    private val buildConfigStore: BuildConfigStore
) : BasePresenter<LockoutView>(), ViewPresenter {

    //region Variables
    private val disposables = CompositeDisposable()
    //endregion

    //region MvpPresenter
    override fun refreshView() {
        super.refreshView()
        // Clearing disposes the event subscription but keeps the container usable, so a later
        // attachView can add a new one.
        disposables.clear()
    }

    override fun attachView(view: LockoutView) {
        super.attachView(view)
        // Each attach adds a fresh subscription, so a second attach without a refreshView between
        // them leaves both active.
        disposables.add(observeClickActions())
    }

    override fun createView(): LockoutView =
        Proxy.newProxyInstance(
            LockoutView::class.java.classLoader,
            arrayOf(LockoutView::class.java),
            NoopInvocationHandler
        ) as LockoutView
    //endregion

    //region Observers
    private fun observeClickActions() = requireView()
        .observeScreenEvents()
        .flatMap { clickAction ->
            when (clickAction) {
                // flatMap merges inner streams: each ScreenEventNone subscribes to the build
                // config stream, and every value it emits becomes a ShowUpdateScreen action, even
                // while later events start further streams.
                LockoutView.ScreenEvent.ScreenEventNone -> updateScreenObservable()
                // ScreenEventIdle yields exactly one ScreenActionNone, then that inner stream
                // completes.
                LockoutView.ScreenEvent.ScreenEventIdle -> learnMoreScreenObservable()
            }
        }
        .subscribe(requireView()::onScreenAction)

    private fun learnMoreScreenObservable(): Observable<LockoutView.ScreenAction.ScreenActionNone> =
        Observable.just(LockoutView.ScreenAction.ScreenActionNone)

    private fun updateScreenObservable(): Observable<LockoutView.ScreenAction.ShowUpdateScreen> =
        buildConfigStore.observe()
            .map { result ->
                LockoutView.ScreenAction.ShowUpdateScreen(result)
            }
    //endregion
}
