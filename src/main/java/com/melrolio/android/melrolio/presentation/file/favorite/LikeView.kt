package com.melrolio.android.melrolio.presentation.file.favorite

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface LikeView : MvpView {

    // Actions represent changes that the presenter conveys to the screen for display.
    sealed class LikeViewAction {
        data class SetFavoriteValue(val isFavorite: Boolean) : LikeViewAction()
        data class ShowErrorEvent(val errorEvent: LikeEvent) : LikeViewAction()
    }

    /**
     * Only these two events can ride on ShowErrorEvent, so an error variant must be added here
     * first.
     */
    sealed class LikeEvent {
        object LikeReadyEvent : LikeEvent()
        object LikeClosedEvent : LikeEvent()
    }

    /**
     * Single entry point for presenter updates.
     */
    fun dispatch(viewAction: LikeViewAction)
}
