/*
 * Turns a tag row click into a TagSelected action on the shared browse bus. The action carries the
 * view's browse context, the row position and the clicked object.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.widget.browse.rows.ObjectRowPresenter2 as ObjectRowPresenter

class TagRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<TagRowView>(), ObjectRowPresenter {

    /**
     * The object is posted as a tag without any check of its type.
     */
    override fun onObjectClick(tag: ICCMPObject, position: Int) {
        browseEventBus.post(BrowseAction.TagSelected(requireView().browseContext, position, tag))
    }

    /**
     * Builds a TagRowView proxy that routes every method call to NoopInvocationHandler.
     */
    override fun createView(): TagRowView =
        Proxy.newProxyInstance(TagRowView::class.java.classLoader, arrayOf(TagRowView::class.java), NoopInvocationHandler) as TagRowView
}
