/*
 * The contract between the requirements presenter and its view: the presenter reads the document,
 * pushes one state at a time and reports failures as fixed error objects. States and errors are
 * sealed classes, so a when over either needs no else branch.
 */
package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.ui.mvp.MvpView
import java.util.Date

/**
 * The requirements bar of a document (sign, timer, test): it holds the document, shows a
 * [RequirementsViewState] and reports a [RequirementsError].
 */
interface DocumentRequirementsView : MvpView {

    val document: Document

    /**
     * Each state carries its own data; for example, TimerState(30) means thirty seconds are left
     * on the signature timer.
     */
    fun setViewState(documentRequirementViewState: RequirementsViewState)

    fun showError(error: RequirementsError)

    sealed class RequirementsViewState {
        /** Nothing (more) to do: the bar shows nothing. */
        object HiddenState : RequirementsViewState()
        /** The document waits for a signature. */
        object IdleState : RequirementsViewState()
        /** The test can be taken. */
        object ReadyState : RequirementsViewState()
        /** A test is under way and can be continued. */
        object LoadingState : RequirementsViewState()
        // The document was signed; lastSignedOn carries the moment of signing for display.
        data class WasSignedState(val lastSignedOn: Date) : RequirementsViewState()
        /** The signature timer runs; seconds left. */
        data class TimerState(val timeRemaining: Long) : RequirementsViewState()
    }

    /**
     * The errors are objects with no payload, so the view can choose its message from the type
     * alone.
     */
    sealed class RequirementsError {
        object ConnectionLost : RequirementsError()
        object Timeout : RequirementsError()
        object Unauthorized : RequirementsError()
        object NotFound : RequirementsError()
        object ServerFailure : RequirementsError()
        object UnknownError : RequirementsError()
        object Expired : RequirementsError()
    }
}
