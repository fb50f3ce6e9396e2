/*
 * Declares the single callback through which the revisions list's presenter reports a refresh.
 */
package com.melrolio.android.melrolio.ui.view.document

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The revisions list as its presenter sees it.
 */
interface DocumentRevisionsView : MvpView {

    fun sendViewAction(viewAction: ViewAction)

    sealed class ViewAction {
        // A successful load, carrying the revisions to show.
        data class RefreshedRevisions(val revisions: List<DocumentRevision>) : ViewAction()
        /** Loading failed: only the refresh indicator stops. */
        object RefreshRevisions : ViewAction()
    }
}
