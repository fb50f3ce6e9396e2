/*
 * Holds a provider id together with its storage provider container.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer

class ProviderDownloadRequest(
    val providerId: String,
    val container: StorageProviderContainer
)
