package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.presenter.document.DocumentView.DocumentInfo
import com.melrolio.android.melrolio.ui.mvp.MvpView
import j.a.q

interface DocumentInfoView : MvpView {
    /**
     * Actions the presenter sends to the document info view.
     */
    companion object DocumentViewActions {
        sealed class ViewAction {
            object ViewActionNone : ViewAction()
            data class SetDocument(val document: Document) : ViewAction()
            data class DisplayDocumentInfo(val documentInfo: DocumentInfo) : ViewAction()
        }
    }

    /**
     * Emits the document whose info the view wants.
     */
    fun observeDocument(): q<Document>
    fun onViewAction(viewAction: DocumentViewActions.ViewAction)
}
