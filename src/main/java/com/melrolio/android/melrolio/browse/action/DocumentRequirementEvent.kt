/*
 * Events of the document requirements flow: opening and loading requirements, sign and submit
 * presses, test preview requests and results, biometric signing with a username, and the signed
 * result. Events without a payload are objects, so each is one shared instance, while the data
 * classes compare by their fields.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview

sealed class DocumentRequirementEvent {

    object RequirementsOpened : DocumentRequirementEvent()

    object RequirementsLoaded : DocumentRequirementEvent()

    object SignPressed : DocumentRequirementEvent()

    object SubmitPressed : DocumentRequirementEvent()

    object TestPreviewRequested : DocumentRequirementEvent()

    data class TestPreviewLoaded(val testPreview: TestPreview) : DocumentRequirementEvent()

    object RequirementsClosed : DocumentRequirementEvent()

    data class SignViaBiometricPressed(val username: String) : DocumentRequirementEvent()

    data class DocumentSigned(
        val timeStamp: Long,
        val supportedTasks: List<Task>,
        val siteKey: String
    ) : DocumentRequirementEvent()
}
