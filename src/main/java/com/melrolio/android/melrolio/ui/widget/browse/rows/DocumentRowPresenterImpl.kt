/*
 * Turns taps on a document row into a BrowseAction.DocumentSelected event on the browse event bus.
 * The presenter is a BasePresenter over DocumentRowView. createView returns a
 * java.lang.reflect.Proxy that implements DocumentRowView and sends every call to
 * NoopInvocationHandler. onItemClicked reads browseContext from whichever view is attached when
 * the tap arrives.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseItemView as DocumentRowPresenter

class DocumentRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<DocumentRowView>(), DocumentRowPresenter {
    override fun createView(): DocumentRowView {
        return Proxy.newProxyInstance(
                DocumentRowView::class.java.classLoader,
                arrayOf(DocumentRowView::class.java),
                NoopInvocationHandler
        ) as DocumentRowView
    }

    override fun onItemClicked(document: ICCMPObject, index: Int) {
        // Index and document are passed through unchanged from the tapped row, and the last
        // argument is always an empty string here.
        browseEventBus.post(BrowseAction.DocumentSelected(view.browseContext, index, document, ""))
    }
}
