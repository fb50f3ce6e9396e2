/*
 * Answers the overflow menu's permission questions from sources read fresh on every access: the
 * privilege store, the site stream, and the document and revision held by the view. Admin access
 * combines the user's privileges with the document's permissions, download permission adds the
 * site's flag, and the revision file comes from the repository.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.documentviewer2.DocumentInfoView
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.io.File
import java.lang.reflect.Proxy

internal class DocumentViewerOverflowPresenterImpl(
    private val siteManager: SiteRepository,
    private val userPrivilegeStore: PrivilegeStore,
    private val documentManager: DocumentRepository
) : BasePresenter<DocumentInfoView>(), DocumentViewerOverflowPresenter {

    override val hasAdminAccess: Boolean
        get() {
            val privileges = userPrivilegeStore.value
            // MASTER_ADMIN alone grants access and, by short-circuit, skips reading the document;
            // otherwise ADMIN also needs EDIT permission, so ADMIN with EDIT gives true and ADMIN
            // without EDIT gives false.
            return (privileges.contains(Privilege.MASTER_ADMIN) || (document.documentCallingContext.userPermissions == UserPermissions.EDIT && privileges.contains(Privilege.ADMIN)))
        }

    /**
     * The site flag is checked first, so privileges and the document are read only when the site
     * disallows download.
     */
    override val canDownload: Boolean
        get() = site.allowDocumentDownload || hasAdminAccess

    val site: Site
        get() = siteManager.site.blockingFirst()

    private val document: Document
        get() = view.document
    private val revision: DocumentRevision
        get() = view.revision

    override val documentFile: File
        get() = documentManager.getDocumentRevisionFile(revision)

    override fun createView(): DocumentInfoView {
        return Proxy.newProxyInstance(DocumentInfoView::class.java.classLoader, arrayOf(DocumentInfoView::class.java), NoopInvocationHandler) as DocumentInfoView
    }
}
