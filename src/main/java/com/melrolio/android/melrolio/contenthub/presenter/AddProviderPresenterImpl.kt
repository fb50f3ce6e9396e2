/*
 * Adds a storage provider by passing the site key and credentials to StorageProviderManager and
 * returning its Completable unchanged. Subscribing, threading and error handling are left to the
 * caller. The view that this class creates for BasePresenter is a java.lang.reflect.Proxy that
 * sends every call to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.presentation.file.provider.ProviderNavigator as ContentHubAddProviderView
import io.reactivex.Completable
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class AddProviderPresenterImpl(
    private val storageProviderManager: StorageProviderManager
) : BasePresenter<ContentHubAddProviderView>(),
    AddProviderPresenter {

    override fun addProvider(siteKey: String, username: String, password: String): Completable {
        // The arguments go through as given, and no blank or format check is made here on siteKey,
        // username or password.
        return storageProviderManager.addProvider(siteKey, username, password)
    }

    // Stand-in view backed by a no-op proxy
    override fun createView(): ContentHubAddProviderView = Proxy.newProxyInstance(
        ContentHubAddProviderView::class.java.classLoader,
        arrayOf(ContentHubAddProviderView::class.java),
        NoopInvocationHandler
    ) as ContentHubAddProviderView
}
