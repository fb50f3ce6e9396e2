/*
 * Disconnects a provider by handing the model's identity provider account id to
 * StorageProviderManager.removeProvider and returning that Completable unchanged. The caller
 * subscribes and handles errors. The view created for BasePresenter is a java.lang.reflect.Proxy
 * that sends every call to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.presentation.file.provider.ProviderStateView as ContentHubDisconnectProviderView
import io.reactivex.Completable
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class DisconnectProviderPresenterImpl(
    private val storageProviderManager: StorageProviderManager
) : BasePresenter<ContentHubDisconnectProviderView>(),
    DisconnectProviderPresenter {

    override fun disconnectProvider(storageProvider: StorageProvider): Completable {
        // orEmpty() turns a null identityProviderAccountId into an empty string, so removeProvider
        // always receives a non-null String and no null check is made here.
        return storageProviderManager.removeProvider(storageProvider.identityProviderAccountId.orEmpty())
    }

    // Stand-in view backed by a no-op proxy
    override fun createView(): ContentHubDisconnectProviderView = Proxy.newProxyInstance(
        ContentHubDisconnectProviderView::class.java.classLoader,
        arrayOf(ContentHubDisconnectProviderView::class.java),
        NoopInvocationHandler
    ) as ContentHubDisconnectProviderView
}
