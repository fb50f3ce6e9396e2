package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.presentation.view.contenthub.ContentHubManageProviderView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

/**
 * Presenter for the screen that manages a connected storage provider.
 */
internal interface ManageProviderPresenter : MvpPresenter<ContentHubManageProviderView> {
    /**
     * The flag is passed to the manager and its result returned without change.
     */
    fun setProviderEnabled(storageProviderId: String, enabled: Boolean): j.a.b
}
