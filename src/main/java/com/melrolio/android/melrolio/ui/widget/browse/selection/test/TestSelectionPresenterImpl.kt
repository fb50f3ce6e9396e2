/*
 * Relays browse events from the event bus to the test selection view. attachView subscribes and
 * keeps only events whose browseContext equals the view's. handleBrowseEvent turns a search
 * selection into SelectTest and a removal into ClearSelection, and ignores all other events. The
 * subscription is held in disposables, which refreshView clears, so no events arrive after a
 * refresh until attachView runs again.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class TestSelectionPresenterImpl(
        private val browseEventBus: EventBus<BrowseEvent>
) : BasePresenter<TestSelectionLayoutView>(),
    TestSelectionPresenter {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun refreshView() {
        super.refreshView()
        // Disposes the bus subscription after the base refresh, so events stop reaching the view.
        disposables.clear()
    }

    override fun attachView(view: TestSelectionLayoutView) {
        super.attachView(view)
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

    /**
     * requireView is called for each event, so the context compared is the one from the view
     * attached at that moment.
     */
    private fun subscribeToBrowseEvents(): io.reactivex.disposables.Disposable {
        return browseEventBus.asObservable()
                .filter { it.browseContext == requireView().browseContext }
                .subscribe(::handleBrowseEvent)
    }

    /**
     * Copies id, name and status, and always sets the type to ObjectType.TEST whatever the source
     * object is.
     */
    private fun createTest(nl: ICCMPObject): Test {
        return Test(id = nl.id, name = nl.name, objectType = ObjectType.TEST, objectStatus = nl.objectStatus)
    }

    private fun handleBrowseEvent(action: BrowseEvent) {
        when(action) {
            is BrowseEvent.TestSelectedFromSearch -> requireView().showAction(TestSelectionLayoutView.TestSelectionAction.SelectTest(createTest(action.ccmpObject)))
            is BrowseEvent.TestRemovedForPatch -> requireView().showAction(TestSelectionLayoutView.TestSelectionAction.ClearSelection)
            else -> {}
        }
    }
}
