/*
 * Declares the contract for switching a storage provider setting by id, over the ProviderPhaseView
 * view, with the outcome reported as a Completable.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.presentation.file.provider.ProviderPhaseView as ContentHubManageProviderView
import io.reactivex.Completable
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ManageProviderPresenter : MvpPresenter<ContentHubManageProviderView> {
    fun setProviderEnabled(storageProviderId: String, enabled: Boolean): Completable
}
