/*
 * Downloads one storage provider container into the cache dir through the base task's flow,
 * choosing the PDF-conversion endpoint or the raw-content endpoint by the container's file type.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.api.StorageProviderDownloadAPI
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.models.storageproviders.getFileName
import com.melrolio.android.melrolio.models.storageproviders.getTag
import com.melrolio.android.melrolio.models.storageproviders.isPdfConversionFileType
import com.melrolio.android.melrolio.store2.DownloadTracker
import com.melrolio.android.melrolio.util.storage.DiskSpaceChecker
import java.io.File

class StorageProviderDownloadTask(
    private val storageProviderId: String,
    private val storageProviderContainer: StorageProviderContainer,
    private val storageProviderDownloadAPI: (String) -> StorageProviderDownloadAPI,
    cacheDir: File,
    diskSpace: DiskSpaceChecker,
    downloadRequestStore: DownloadTracker
): BaseDownloadTask(cacheDir, downloadRequestStore, diskSpace){
    /**
     * A null container id becomes an empty string, so the API call still receives a non-null id.
     */
    private val containerId: String get() = storageProviderContainer.id ?: ""

    override fun downloadObservable() =
        if(storageProviderContainer.isPdfConversionFileType())
            /**
             * The API instance is fetched on each call by passing this task's tag to the supplied
             * function.
             */
            storageProviderDownloadAPI(tag).getProviderFilePDFConversion(storageProviderId, containerId)
        else
            storageProviderDownloadAPI(tag).getProviderFileContent(storageProviderId, containerId)

    override val tag: String get() = storageProviderContainer.getTag()
    override val fileName: String get() = storageProviderContainer.getFileName()
    /**
     * Fixed at zero, so the base task's disk-space check is always asked about zero bytes for
     * these downloads.
     */
    override val fileSize: Long get() = 0
}
