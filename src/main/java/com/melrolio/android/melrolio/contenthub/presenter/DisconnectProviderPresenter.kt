/*
 * Declares the contract for disconnecting a storage provider, taking the whole StorageProvider
 * model and reporting the outcome as a Completable over the ProviderStateView view.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.presentation.file.provider.ProviderStateView as ContentHubDisconnectProviderView
import io.reactivex.Completable
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface DisconnectProviderPresenter : MvpPresenter<ContentHubDisconnectProviderView> {
    fun disconnectProvider(storageProvider: StorageProvider): Completable
}
