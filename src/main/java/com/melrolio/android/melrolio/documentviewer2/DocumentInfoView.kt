/*
 * The interface from which the overflow menu's presenter reads the document and the revision the
 * viewer was opened with.
 */
package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The viewer's overflow menu: the document and the revision it was opened for.
 */
interface DocumentInfoView : MvpView {
    val document: Document
    val revision: DocumentRevision
}
