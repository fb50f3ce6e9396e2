/*
 * Serves the share flow by computing each value on read: the revision comes from the view's
 * current selection, the file from the repository for that revision, and the site from the first
 * emission of the site stream. The two URLs are injected and returned unchanged, and both
 * analytics methods forward straight to AnalyticsDocument.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.documentviewer2.SelectedRevisionView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.io.File
import java.lang.reflect.Proxy

internal class DocumentSharePresenterImpl(
    private val siteManager: SiteRepository,
    private val documentManager: DocumentRepository,
    private val analyticsDocument: AnalyticsDocument,
    override val baseUrl: String,
    private val basePublicUrl: String
) : BasePresenter<SelectedRevisionView>(), DocumentSharePresenter {

    private val revision: DocumentRevision
        get() = view.getSelectedRevision()

    /**
     * blockingFirst blocks the calling thread until the stream emits, and throws if the stream
     * completes without emitting.
     */
    override val site: Site
        get() = siteManager.site.blockingFirst()

    /**
     * Re-resolved on every read, so a change of selection in the view yields the new revision's
     * file.
     */
    override val documentFile: File
        get() = documentManager.getDocumentRevisionFile(revision)

    override val publicUrl: String
        get() = basePublicUrl

    override fun setAnalyticsEnabled(enabled: Boolean) {
        analyticsDocument.setOriginal(enabled)
    }

    override fun trackShareAction() {
        analyticsDocument.onDocumentShared()
    }

    override fun createView(): SelectedRevisionView {
        return Proxy.newProxyInstance(SelectedRevisionView::class.java.classLoader, arrayOf(SelectedRevisionView::class.java), NoopInvocationHandler) as SelectedRevisionView
    }
}
