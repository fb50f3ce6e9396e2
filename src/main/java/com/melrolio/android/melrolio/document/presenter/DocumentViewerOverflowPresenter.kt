/*
 * Declares the overflow menu's read-only checks, admin access and download permission, plus a
 * revision file typed as nullable.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.documentviewer2.DocumentInfoView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import java.io.File

interface DocumentViewerOverflowPresenter : MvpPresenter<DocumentInfoView> {
    val hasAdminAccess: Boolean
    val canDownload: Boolean
    val documentFile: File?
}
