/*
 * The viewer activity's side of its presenter: a single entry point takes every action. A flag
 * kept on the view records whether the requirements are showing, and the presenter reads and
 * writes that flag instead of keeping the state itself.
 */
package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.browse.action.DocumentGestureEvent
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The document viewer screen (DocumentViewerActivity): the presenter drives it with
 * [DocumentViewerAction]s and keeps whether the requirements have been shown on it.
 */
interface DocumentViewerView : MvpView {

    /**
     * Every command travels through this one method as a sealed action, so a new action must also
     * be handled in the view's when.
     */
    fun sendViewAction(viewAction: DocumentViewerAction)

    fun isRequirementsShowing(): Boolean

    /**
     * Setting the flag has no effect on its own; it only records state for isRequirementsShowing
     * to return.
     */
    fun setRequirementsShowing(toggled: Boolean)

    sealed class DocumentViewerAction {
        /** The document is known: show the viewer fragment that downloads and opens it. */
        data class InitDocumentViewer(val document: Document) : DocumentViewerAction()
        data class InitDocumentRequirements(val document: Document) : DocumentViewerAction()
        data class ToggleRequirementsForMedia(val showing: Boolean) : DocumentViewerAction()
        data class ToggleRevisionSelector(val showing: Boolean) : DocumentViewerAction()
        // Carries the whole revision list together with the one to mark, so the selector is built
        // in one step.
        data class InitRevisionSelector(
            val revisions: List<DocumentRevision>,
            val selectedRevision: DocumentRevision
        ) : DocumentViewerAction()
        // Passes a gesture from the document through to the view to act on.
        data class HandleDocumentTouchEvent(val documentTouchEvent: DocumentGestureEvent) : DocumentViewerAction()
        /** 0 means no menu. */
        data class ShowMenuWithId(val menuId: Int) : DocumentViewerAction()
        data class SetTitle(val title: String) : DocumentViewerAction()
    }
}
