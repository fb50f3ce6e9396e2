/*
 * Presenter for the unsupported tasks row: a tap posts an UnsupportedTasksSelected action that
 * carries only the view's browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class UnsupportedTasksPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<UnsupportedTasksRowView>(), UnsupportedTasksPresenter {

    override fun onUnsupportedTasksClicked() {
        browseEventBus.post(BrowseAction.UnsupportedTasksSelected(view.browseContext))
    }

    /**
     * Creates a proxy instance of UnsupportedTasksRowView whose calls all go to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(UnsupportedTasksRowView::class.java.classLoader,
            arrayOf(UnsupportedTasksRowView::class.java), NoopInvocationHandler) as UnsupportedTasksRowView
}
