/*
 * Registers the DI binding for the folder repository, which is built from three APIs and the nav
 * map registry. It also checks whether a folder accepts documents.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.DistributionAPI
import com.melrolio.android.melrolio.api.FolderAPI
import com.melrolio.android.melrolio.api.SecurityAPI
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val folderManagerModule = DI.Module("folderManagerModule") {
    // As a provider binding, each lookup builds a new FolderRepositoryImpl from the currently
    // bound instances.
    bind<FolderRepository>() with provider {
        val folderApi: FolderAPI = instance()
        val distributionApi: DistributionAPI = instance()
        val securityApi: SecurityAPI = instance()
        val navItemReg: NavMapRegistry = instance()
        FolderRepositoryImpl(folderApi, distributionApi, securityApi, navItemReg)
    }
}

fun isDocumentFolder(folder: Folder): Boolean {
    return hasDocumentContentType(folder)
}

private fun hasDocumentContentType(folder: Folder): Boolean {
    // A folder whose allowedContentTypes is null is treated as not accepting documents.
    return folder.allowedContentTypes?.contains("Document") ?: false
}
