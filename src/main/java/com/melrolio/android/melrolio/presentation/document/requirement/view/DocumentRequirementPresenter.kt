package com.melrolio.android.melrolio.presentation.document.requirement.view

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView as DocumentRequirementView

/**
 * Determines the states of the [DocumentRequirementView] to display to navigate a user through
 * a document's timer, test and signature requirements.
 */
interface DocumentRequirementPresenter: MvpPresenter<DocumentRequirementView> {
    /**
     * Each call reports the document's signature, timer and test requirement flags to analytics.
     */
    fun reportState()
    fun onActionClicked()
    fun pauseTimer()
    fun onViewStateChanged(viewState: DocumentRequirementView.RequirementsViewState)
    fun resumeTimer()
}
