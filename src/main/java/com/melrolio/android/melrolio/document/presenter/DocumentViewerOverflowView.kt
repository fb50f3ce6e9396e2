package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision

/**
 * The viewer presenter as the activity's helpers (requirements, search) see it: the parent
 * presenter together with the revision being shown.
 */
interface DocumentViewerOverflowView : DocumentViewerParentPresenter {
    var currentDocumentRevision: DocumentRevision

    override val documentRevision: DocumentRevision?
        get() = currentDocumentRevision
}
