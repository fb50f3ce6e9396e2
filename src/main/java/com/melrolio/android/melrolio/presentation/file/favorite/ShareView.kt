package com.melrolio.android.melrolio.presentation.file.favorite

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ShareView : MvpView {

    // Actions represent changes that the presenter conveys to the screen for display.
    sealed class ShareViewAction {
        data class SetFavoriteValue(val isFavorite: Boolean) : ShareViewAction()
        data class ShowErrorEvent(val errorEvent: ShareEvent) : ShareViewAction()
    }

    /**
     * Only these two events can ride on ShowErrorEvent, so a new error variant must be added here
     * first.
     */
    sealed class ShareEvent {
        object ShareReadyEvent : ShareEvent()
        object ShareClosedEvent : ShareEvent()
    }

    /**
     * Single entry point for presenter updates to this screen.
     */
    fun dispatch(viewAction: ShareViewAction)
}
