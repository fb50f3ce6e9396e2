/*
 * Defines a document info view that emits documents through observeDocument and takes ViewAction
 * values back. SetDocument hands it a Document, DisplayDocumentInfo hands it a DocumentInfo, and
 * ViewActionNone carries nothing.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo
import com.melrolio.android.melrolio.ui.mvp.MvpView
import io.reactivex.Observable

interface DocumentInfoView : MvpView {
    companion object {
        sealed class ViewAction {
            object ViewActionNone : ViewAction()
            data class SetDocument(val document: Document) : ViewAction()
            data class DisplayDocumentInfo(val documentInfo: DocumentInfo) : ViewAction()
        }
    }

    fun observeDocument(): Observable<Document>
    fun onViewAction(viewAction: ViewAction)
}
