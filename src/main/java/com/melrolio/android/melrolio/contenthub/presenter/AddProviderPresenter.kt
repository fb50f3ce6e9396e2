/*
 * Declares the contract for adding a storage provider: a presenter over the ProviderNavigator view
 * whose addProvider reports the outcome as a Completable.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.presentation.file.provider.ProviderNavigator as ContentHubAddProviderView
import io.reactivex.Completable
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface AddProviderPresenter : MvpPresenter<ContentHubAddProviderView> {
    fun addProvider(siteKey: String, username: String, password: String): Completable
}
