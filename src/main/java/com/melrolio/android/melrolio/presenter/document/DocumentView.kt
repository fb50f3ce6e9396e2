/*
 * Defines the presenter contract for a document-info view: the view sends actions such as Dismiss
 * through onAction and requests a document by id through loadDocument. Every DocumentInfo field
 * has a default, so an empty instance can be built, with both dates set to the epoch. SignatureDue
 * separates required, not required, due, overdue and signed states, and the last three carry their
 * date.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import java.util.Date

interface DocumentInfoPresenter : MvpPresenter<DocumentInfoView> {

    data class DocumentInfo(
        val documentId: String = "",
        val documentName: String = "",
        val documentType: String = "",
        val description: String = "",
        val tags: String = "",
        val tagList: List<Tag> = listOf(),
        val publishedDate: Date = Date(0),
        val revisedDate: Date = Date(0),
        val relatedStandards: String = "",
        val signatureDueOn: SignatureDue = SignatureDue.NotRequired,
        val canEdit: Boolean = false,
        val folder: PatchFolder = PatchFolder()
    ) {

        data class PatchFolder(val id: String = "", val isRoot: Boolean = true)

        sealed class SignatureDue {

            object Required : SignatureDue()
            object NotRequired : SignatureDue()
            data class DueOn(val date: Date) : SignatureDue()
            data class DueOnOverdue(val date: Date) : SignatureDue()
            data class SignedOn(val date: Date) : SignatureDue()
        }
    }

    companion object {
        sealed class DocumentViewAction {

            object Dismiss : DocumentViewAction()
        }
    }

    fun onAction(action: DocumentViewAction)

    fun loadDocument(documentId: String)
}
