/*
 * Declares the folder operations the app needs, all asynchronous through RxJava. Reads, create and
 * patch return Single, while deletion and move return Completable. The two patch calls for
 * distributions and security return Single<Unit>, which carries only success or failure.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.ccmp.folder.FolderPatch
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import io.reactivex.Completable
import io.reactivex.Single

interface FolderRepository {

  fun getFolderSecurity(folderId: String, query: Query): Single<List<Security>>

  fun getFolderDistributions(folderId: String, query: Query): Single<List<Distribution>>

  fun getFolderContent(folderId: String): Single<List<FolderContent>>

  fun getFolder(folderId: String): Single<Folder>

  fun getSiteRootFolders(): Single<Folder>

  fun createFolder(directParentId: String, name: String): Single<Folder>

  fun deleteFolder(folderId: String): Completable

  fun patchFolder(folderId: String, patch: FolderPatch): Single<Folder>

  /**
   * Returns Single<Unit> rather than Completable, so a caller gets a value on success and an error
   * on failure.
   */
  fun patchFolderDistributions(folderId: String, distributionPatches: List<DistributionPatch>): Single<Unit>

  fun patchFolderSecurity(folderId: String, securityPatches: List<SecurityPatch>): Single<Unit>

  /**
   * Takes two ids: the content is moved through folderIdToMove, and folderIdToDelete is the folder
   * removed afterwards.
   */
  fun moveFolder(folderIdToDelete: String, folderIdToMove: String, folderContent: List<FolderContent>): Completable
}
