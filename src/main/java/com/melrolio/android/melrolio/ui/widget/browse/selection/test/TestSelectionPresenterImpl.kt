package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.bus.event.BrowseEvent
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.reflect.Proxy

class TestSelectionPresenterImpl(
        private val browseEventBus: EventBus<BrowseEvent>
) : BasePresenter<TestSelectionLayoutView>(),
    TestSelectionPresenter {

    private val disposables = CompositeDisposable()

    override fun refreshView() {
        super.refreshView()
        // Clears the browse event subscriptions on refresh; they are subscribed again only on the
        // next attachView.
        disposables.clear()
    }

    override fun attachView(view: TestSelectionLayoutView) {
        super.attachView(view)
        // Each attach adds a subscription, so a refresh between attaches is needed to avoid
        // duplicate event handling.
        disposables.add(subscribeToBrowseEvents())
    }

    // A view that ignores every call, used while no real view is attached
    override fun createView(): TestSelectionLayoutView {
        return Proxy.newProxyInstance(
                TestSelectionLayoutView::class.java.classLoader,
                arrayOf<Class<*>>(TestSelectionLayoutView::class.java),
                NoopInvocationHandler
        ) as TestSelectionLayoutView
    }

    private fun subscribeToBrowseEvents(): Disposable {
        return browseEventBus.eventObservable()
                .filter { it.browseContext == requireView().getBrowseContext() }
                .subscribe(::handleBrowseEvent)
    }

    /**
     * Copies only id, name and status from the search object and always sets the type to TEST.
     */
    private fun createTest(nl: ICCMPObject): Test {
        return Test(id = nl.id, name = nl.name, type = ObjectType.TEST, objectStatus = nl.objectStatus)
    }

    /**
     * Event types other than the two below are ignored.
     */
    private fun handleBrowseEvent(action: BrowseEvent) {
        when(action) {
            is BrowseEvent.TestSelectedFromSearch -> requireView().showAction(TestSelectionLayoutView.TestSelectionAction.SelectTest(createTest(action.ccmpObject)))
            is BrowseEvent.TestRemovedForPatch -> requireView().showAction(TestSelectionLayoutView.TestSelectionAction.ClearSelection)
        }
    }
}
