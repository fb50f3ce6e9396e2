package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.standards.Standard
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.util.Date

val documentInfoPresenterModule = DI.Module(name = "documentInfoPresenterModule") {
    // provider builds a new DocumentInfoPresenterImpl on every request, so separate screens never
    // share presenter state.
    bind<DocumentInfoPresenter>() with provider {
        val analytics = instance<AnalyticsDocument>()
        val documentManager = instance<DocumentRepository>()
        val folderManager = instance<FolderRepository>()
        DocumentInfoPresenterImpl(
            analyticsDocument = analytics,
            documentManager = documentManager,
            folderManager = folderManager
        )
    }
}

/**
 * A missing published or revised date becomes Date(0), the epoch, and a missing description
 * becomes an empty string. canEdit is true only for UserPermissions.EDIT.
 */
fun Document.toDocumentInfo() = DocumentInfo(
    documentId = id,
    documentName = name,
    documentType = type,
    description = description ?: "",
    tags = tagsAsString,
    tagList = tags,
    publishedDate = activeRevision.lastPublishedOn ?: Date(0),
    revisedDate = activeRevision.revisionDate ?: Date(0),
    signatureDueOn = activeRevision.signatureDue,
    canEdit = documentCallingContext.userPermissions == UserPermissions.EDIT,
)

val Standard.name: String
    get() {
        return instance
            .node
            .name
    }

val DocumentRevision.signatureDueOn: Date?
    get() {
        return callingContext.signature?.dueOn ?: signaturesDueOn
    }

val DocumentRevision.signatureDue
    get(): DocumentInfo.SignatureDue {
        // Checks run in order: a signing date wins over any due date, a due date strictly after
        // now gives DueOn, and any other due date, including exactly now, is overdue. Example:
        // unsigned, required, no own dueOn and signaturesDueOn yesterday gives DueOnOverdue, and
        // with no dates at all it gives Required. A null signature yields NotRequired.
        return callingContext.signature?.let { signature ->
            val dueOn = signature.dueOn ?: if (signature.isRequired) signatureDueOn else null
            val lastSignedOn = signature.lastSignedOn
            when {
                lastSignedOn != null -> DocumentInfo.SignatureDue.SignedOn(lastSignedOn)
                dueOn?.after(Date()) == true -> DocumentInfo.SignatureDue.DueOn(dueOn)
                dueOn != null -> DocumentInfo.SignatureDue.DueOnOverdue(dueOn)
                signature.isRequired -> DocumentInfo.SignatureDue.Required
                else -> DocumentInfo.SignatureDue.NotRequired
            }
        } ?: DocumentInfo.SignatureDue.NotRequired
    }
