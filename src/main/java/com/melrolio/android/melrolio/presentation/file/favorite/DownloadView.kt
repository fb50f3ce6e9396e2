package com.melrolio.android.melrolio.presentation.file.favorite

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface DownloadView : MvpView {

    // Actions represent changes that the presenter conveys to the screen for display.
    sealed class DownloadViewAction {
        data class SetFavoriteValue(val isFavorite: Boolean) : DownloadViewAction()
        data class ShowErrorEvent(val errorEvent: DownloadEvent) : DownloadViewAction()
    }

    /**
     * Only these two events can ride on ShowErrorEvent, so a new error variant must be added here
     * first.
     */
    sealed class DownloadEvent {
        object DownloadReadyEvent : DownloadEvent()
        object DownloadClosedEvent : DownloadEvent()
    }

    /**
     * Single entry point for presenter updates to this screen.
     */
    fun dispatch(viewAction: DownloadViewAction)
}
