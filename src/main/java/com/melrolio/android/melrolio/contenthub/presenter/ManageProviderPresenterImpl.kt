/*
 * Serves the manage-provider screen by forwarding a provider id and a boolean to
 * StorageProviderManager and returning its Completable unchanged. The caller subscribes. The view
 * created for BasePresenter is a java.lang.reflect.Proxy that sends every call to
 * NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.presentation.file.provider.ProviderPhaseView as ContentHubManageProviderView
import io.reactivex.Completable
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class ManageProviderPresenterImpl(
    private val storageProviderManager: StorageProviderManager
) : BasePresenter<ContentHubManageProviderView>(),
    ManageProviderPresenter {

    // Stand-in view backed by a no-op proxy
    override fun createView(): ContentHubManageProviderView = Proxy.newProxyInstance(
        ContentHubManageProviderView::class.java.classLoader,
        arrayOf(ContentHubManageProviderView::class.java),
        NoopInvocationHandler
    ) as ContentHubManageProviderView

    override fun setProviderEnabled(storageProviderId: String, enabled: Boolean): Completable {
        // The enabled flag goes to setProviderEmailNotifications, so this call changes only the
        // email-notification setting for that id.
        return storageProviderManager.setProviderEmailNotifications(storageProviderId, enabled)
    }
}
