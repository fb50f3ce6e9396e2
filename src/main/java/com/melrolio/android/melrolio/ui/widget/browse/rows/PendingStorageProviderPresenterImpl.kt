/*
 * Presenter for a pending storage provider row: a tap on an invitation becomes a BrowseAction
 * posted on the browse event bus.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class PendingStorageProviderPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<PendingStorageProviderRowView>(), PendingStorageProviderRowPresenter {

    override fun onInvitationClicked(invitation: Invitation) {
        // The browse context is read from the presenter's view, which is the row holder
        // implementing BrowseContextProvider.
        browseEventBus.post(BrowseAction.PendingStorageProviderSelected(view.browseContext, invitation))
    }

    /**
     * Builds a dynamic proxy of the view interface, and every call on it goes to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(PendingStorageProviderRowView::class.java.classLoader,
            arrayOf(PendingStorageProviderRowView::class.java), NoopInvocationHandler) as PendingStorageProviderRowView
}
