/*
 * Declares the single callback through which the document edit screen's presenter reports results,
 * each as one ViewAction case.
 */
package com.melrolio.android.melrolio.ui.view.document

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The document edit screen as its presenter sees it: every result arrives as one ViewAction.
 */
interface DocumentManagementView : MvpView {

    fun postViewAction(viewAction: ViewAction)

    /**
     * A sealed hierarchy, so a when over it on the view side can cover every case.
     */
    sealed class ViewAction {
        /** The folder is known: editing can start. */
        object DismissAction : ViewAction()
        // The data classes carry results to show; the objects carry no data and only signal an
        // outcome.
        data class UpdateTagList(val tags: List<Tag>) : ViewAction()
        data class UpdateFolder(val folderId: String, val folderName: String, val isRoot: Boolean) : ViewAction()
        /** The document was saved. */
        object BackAction : ViewAction()
        /** Saving failed. */
        object SaveAction : ViewAction()
        /** Loading the document failed. */
        object CancelAction : ViewAction()
        data class NotifyDocumentFetched(val document: Document) : ViewAction()
    }
}
