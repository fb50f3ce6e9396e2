/*
 * Contract for the presenter behind a storage container row, which the row calls when the user
 * opens a container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface StorageContainerPresenter : MvpPresenter<StorageContainerRowView> {
    fun openContainer(container: StorageProviderContainer, providerId: String)
}
