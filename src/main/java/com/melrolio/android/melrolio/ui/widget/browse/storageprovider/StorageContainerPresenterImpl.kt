/*
 * Turns a tap on a storage container row into a browse event: openContainer picks the event type
 * from the container's object type and posts it on the browse event bus, tagged with the attached
 * view's browse context and the provider id. Documents and folders are the only object types it
 * accepts.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class StorageContainerPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) :
    BasePresenter<StorageContainerRowView>(), StorageContainerPresenter {

    /**
     * Any object type other than document or folder throws, so the row must only be bound to those
     * two kinds.
     */
    override fun openContainer(container: StorageProviderContainer, providerId: String) {
        when (container.objectType) {
            ObjectType.EXTERNAL_STORAGE_PROVIDER_DOCUMENT ->
                browseEventBus.post(BrowseAction.StorageProviderDocumentSelected(view.browseContext, container, providerId))
            ObjectType.EXTERNAL_STORAGE_PROVIDER_FOLDER ->
                browseEventBus.post(BrowseAction.StorageProviderFolderSelected(view.browseContext, container, providerId))
            else ->
                throw Exception("Unhandled Storage Container ObjectType ${container.objectType}")
        }
    }

    // Stand-in view whose calls do nothing
    override fun createView(): StorageContainerRowView =
        Proxy.newProxyInstance(
            StorageContainerRowView::class.java.classLoader,
            arrayOf(StorageContainerRowView::class.java),
            NoopInvocationHandler
        ) as StorageContainerRowView
}
