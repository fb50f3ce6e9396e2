/*
 * Implements FolderRepository by forwarding each call to one of three REST APIs and shaping the
 * reply into the interface's Rx types. Reads, create and patch go through the response wrapper
 * transformers. The distribution and security patches map the raw Retrofit Response to Unit
 * instead. Deletion is followed by a change request to the NavMapRegistry, and moving a folder
 * chains the move, the delete and that request in strict order.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.DistributionAPI
import com.melrolio.android.melrolio.api.FolderAPI
import com.melrolio.android.melrolio.api.SecurityAPI
import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.ccmp.folder.FolderCreationPost
import com.melrolio.android.melrolio.models.ccmp.folder.FolderPatch
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.CcmpChangeRequest
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeType
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.Response
import java.io.IOException

/**
 * Picks the first folder for which isDocumentFolder is true. An empty list, or one with no match,
 * throws NoSuchElementException, which map turns into an error of the returned Single.
 */
private object FolderFinder : Function<List<Folder>, Folder> {
  override fun apply(folderList: List<Folder>): Folder = folderList.find { isDocumentFolder(it) }
      ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
}

/**
 * Drops a successful response, so the caller only learns that the call completed; an
 * unsuccessful one fails the Single.
 */
private object DistributionPatchUnitMapper : Function<Response<Unit>, Unit> {
  override fun apply(response: Response<Unit>): Unit {
    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
  }
}

/**
 * Same check as the distribution mapper: a reply with a code outside 200..299, for example 403,
 * throws IOException("HTTP 403") and fails the Single, while a success yields Unit.
 */
private object SecurityPatchUnitMapper : Function<Response<Unit>, Unit> {
  override fun apply(response: Response<Unit>): Unit {
    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
  }
}

/**
 * Holds no mutable state; each method returns a chain built from the injected APIs and registry.
 */
internal class FolderRepositoryImpl(private val folderAPI: FolderAPI,
    private val distributionAPI: DistributionAPI,
    private val securityAPI: SecurityAPI,
    private val navigableDataProviderStore: NavMapRegistry
) : FolderRepository {

  override fun getSiteRootFolders(): Single<Folder> {
    return folderAPI.getSiteRootFolders()
        .compose(ResponseListWrapper.SingleResponseListTransformer())
        .map(FolderFinder)
  }

  override fun createFolder(directParentId: String, name: String): Single<Folder> {
    return folderAPI.createFolder(FolderCreationPost(directParentFolderId = directParentId, name = name))
        .compose(ResponseWrapper.SingleResponseTransformer())
  }

  override fun deleteFolder(folderId: String): Completable {
    // ignoreElement discards the API's reply value, and andThen starts the change notification
    // only after the delete completes. A failed delete therefore skips the notification, and its
    // error passes to the caller.
    return folderAPI.deleteFolder(folderId)
        .ignoreElement()
        .andThen(notifyFolderChanged(Folder(id = folderId)))
  }

  // Reports the deletion of the folder to the data provider store.
  private fun notifyFolderChanged(folder: Folder): Completable {
    return navigableDataProviderStore.navigateTo(CcmpChangeRequest(ChangeType.Delete, folder))
  }

  override fun patchFolder(folderId: String, patch: FolderPatch): Single<Folder> {
    return folderAPI.patchFolder(folderId, patch)
        .compose(ResponseWrapper.SingleResponseTransformer())
  }

  override fun getFolderContent(folderId: String): Single<List<FolderContent>> {
    return folderAPI.getFolderContent(folderId)
        .compose(ResponseListWrapper.SingleResponseListTransformer())
  }

  override fun getFolder(folderId: String): Single<Folder> {
    return folderAPI.getFolder(folderId)
        .compose(ResponseWrapper.SingleResponseTransformer())
  }

  override fun getFolderDistributions(folderId: String, query: Query): Single<List<Distribution>> {
    return distributionAPI.getFolderDistributions(folderId, query)
        .compose(ResponseListWrapper.SingleResponseListTransformer())
  }

  override fun getFolderSecurity(folderId: String, query: Query): Single<List<Security>> {
    return securityAPI.getFolderSecurity(folderId, query)
        .compose(ResponseListWrapper.SingleResponseListTransformer())
  }

  override fun patchFolderDistributions(folderId: String, distributionPatches: List<DistributionPatch>): Single<Unit> {
    return distributionAPI.patchFolderDistributions(folderId, distributionPatches)
        .map(DistributionPatchUnitMapper)
  }

  override fun patchFolderSecurity(folderId: String, securityPatches: List<SecurityPatch>): Single<Unit> {
    return securityAPI.patchFolderSecurity(folderId, securityPatches)
        .map(SecurityPatchUnitMapper)
  }

  // Moves the given content via folderIdToMove, then deletes folderIdToDelete.
  override fun moveFolder(folderIdToDelete: String, folderIdToMove: String, folderContent: List<FolderContent>): Completable {
    // The move runs first, and deleteFolder with its change notification starts only after the
    // move completes. A failed move leaves folderIdToDelete in place and reports nothing to the
    // registry.
    return folderAPI.moveFolder(folderIdToMove, content = folderContent)
        .ignoreElement()
        .andThen(deleteFolder(folderIdToDelete))
  }

}
