/*
 * Turns folder-row clicks into BrowseAction.FolderSelected events on the injected browse event
 * bus. The browse context for each event is read from the attached view.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class FolderRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>)
    : FolderRowPresenter, BasePresenter<FolderRowView>() {

    override fun onFolderClick(folder: ICCMPObject, position: Int) {
        browseEventBus.post(BrowseAction.FolderSelected(requireView().browseContext, position, folder, false))
    }

    /**
     * Builds a dynamic java.lang.reflect.Proxy implementing FolderRowView, and every call on it is
     * routed to NoopInvocationHandler.
     */
    override fun createView(): FolderRowView = Proxy.newProxyInstance(
        FolderRowView::class.java.classLoader,
        arrayOf<Class<*>>(FolderRowView::class.java),
        NoopInvocationHandler
    ) as FolderRowView
}
