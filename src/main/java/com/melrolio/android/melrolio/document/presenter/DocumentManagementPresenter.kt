/*
 * Declares what a document-details presenter offers its DocumentManagementView: saving a document
 * into a folder with optional revision archiving, fetching by id, breadcrumb display, an analytics
 * toggle, and accessors for site, URLs and public-document permission.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.view.document.DocumentManagementView

interface DocumentManagementPresenter : MvpPresenter<DocumentManagementView> {

    fun saveDocument(document: Document, folderId: String, archiveRevisions: Boolean)

    fun getDocument(id: String)

    fun getSite(): Site

    fun getBaseUrl(): String

    fun setAnalyticsEnabled(enabled: Boolean)

    fun showBreadcrumbs(document: Document)

    fun isPublicDocumentAllowed(): Boolean

    fun getPublicBaseUrl(): String
}
