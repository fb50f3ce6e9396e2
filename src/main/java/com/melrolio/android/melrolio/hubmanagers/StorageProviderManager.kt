package com.melrolio.android.melrolio.hubmanagers

import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderSearch
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Manager class which provides functionality related to storage provider
 * manipulation.
 */
interface StorageProviderManager {
    /**
     * Authenticates the user against the site with the given [siteKey] and
     * links the storage provider using the obtained access token.
     *
     * @param siteKey Site against which the user authenticates
     * @param username Account username
     * @param password Account password
     */
    fun addProvider(
        siteKey: String,
        username: String,
        password: String
    ): Completable

    /**
     * Returns a list of all storage providers.
     */
    fun getProviders(): Single<List<StorageProvider>>

    /**
     * Enables or disables email notifications for the provider with the
     * given [storageProviderId].
     *
     * @param storageProviderId Identifier of the storage provider
     * @param emailNotifications True to enable email notifications, false to disable
     */
    fun setProviderEmailNotifications(
        storageProviderId: String,
        emailNotifications: Boolean
    ): Completable

    /**
     * Removes the provider with the given [storageProviderId].
     *
     * @param storageProviderId Identifier of the storage provider
     */
    fun removeProvider(
        storageProviderId: String
    ): Completable

    /**
     * Returns the root content of the provider with the given
     * [providerId].
     *
     * @param providerId Identifier of the storage provider
     */
    fun getProviderRootContent(
        providerId: String
    ): Single<List<StorageProviderContainer>>

    /**
     * Returns the content of the folder with the given [providerFolderId] in
     * the provider with the given [providerId].
     *
     * @param providerId Identifier of the storage provider
     * @param providerFolderId Provider folder to obtain content for
     */
    fun getProviderFolderContent(
        providerId: String,
        providerFolderId: String
    ): Single<List<StorageProviderContainer>>

    /**
     * Returns search results for the given [query] in the provider with the given
     * [providerId].
     *
     * @param providerId Identifier of the storage provider
     * @param query Content search query, such as `Fish Videos`
     */
    fun searchProviderRoot(
        providerId: String,
        query: String
    ): Single<StorageProviderSearch>

    /**
     * Returns search results for the given [query] in the folder with the provided
     * [providerFolderId] in the provider with the given [providerId].
     *
     * @param providerId Identifier of the storage provider
     * @param providerFolderId The provider folder to perform the search in
     * @param query Content search query, such as `Fish Videos`
     */
    fun searchProviderFolder(
        providerId: String,
        providerFolderId: String,
        query: String
    ): Single<StorageProviderSearch>

    /**
     * Returns file meta for the file with the given [providerFileId] in the
     * provider with the given [providerId].
     *
     * @param providerId Identifier of the storage provider
     * @param providerFileId Identifier of the file to retrieve meta information for
     */
    fun getProviderFileMeta(
        providerId: String,
        providerFileId: String
    ): Single<StorageProviderContainer>
}
