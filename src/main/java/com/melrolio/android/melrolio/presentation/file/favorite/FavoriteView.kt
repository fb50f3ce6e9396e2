package com.melrolio.android.melrolio.presentation.file.favorite

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface FavoriteView : MvpView {

    // Actions represent changes that the presenter conveys to the screen for display.
    sealed class FavoriteViewAction {
        data class SetFavoriteValue(val isFavorite: Boolean) : FavoriteViewAction()
        data class ShowErrorEvent(val errorEvent: FavoriteEvent) : FavoriteViewAction()
    }

    /**
     * Only these two events can ride on ShowErrorEvent, so an error variant must be added here
     * before it can be shown.
     */
    sealed class FavoriteEvent {
        object ReadyEvent : FavoriteEvent()
        object ClosedEvent : FavoriteEvent()
    }

    /**
     * Single entry point for presenter updates to this screen.
     */
    fun dispatch(viewAction: FavoriteViewAction)
}
