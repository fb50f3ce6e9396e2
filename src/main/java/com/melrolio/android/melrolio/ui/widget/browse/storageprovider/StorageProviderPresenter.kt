/*
 * Contract for the presenter behind a storage provider row, with one action for opening the
 * provider and one for its overflow menu.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface StorageProviderPresenter : MvpPresenter<StorageProviderRowView> {
    fun openStorageProvider(storageProvider: StorageProvider)
    fun openOverflow(storageProvider: StorageProvider)
}
