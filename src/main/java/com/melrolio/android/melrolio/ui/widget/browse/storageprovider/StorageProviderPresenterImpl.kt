/*
 * Translates storage provider row actions into browse events: a tap posts a selection event and
 * the overflow control posts an overflow request, each carrying the provider and the attached
 * view's browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class StorageProviderPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) :
    BasePresenter<StorageProviderRowView>(), StorageProviderPresenter {
    /**
     * Only posts the request; whatever handles it on the browse event bus decides what the
     * overflow shows.
     */
    override fun openOverflow(storageProvider: StorageProvider) {
        browseEventBus.post(BrowseAction.StorageProviderOverflowRequested(view.browseContext, storageProvider))
    }

    override fun openStorageProvider(storageProvider: StorageProvider) {
        browseEventBus.post(BrowseAction.StorageProviderSelected(view.browseContext, storageProvider))
    }

    // Stand-in view whose calls do nothing
    override fun createView(): StorageProviderRowView =
        Proxy.newProxyInstance(
            StorageProviderRowView::class.java.classLoader,
            arrayOf(StorageProviderRowView::class.java),
            NoopInvocationHandler
        ) as StorageProviderRowView
}
