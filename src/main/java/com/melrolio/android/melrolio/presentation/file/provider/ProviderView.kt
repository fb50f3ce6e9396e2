package com.melrolio.android.melrolio.presentation.file.provider

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ProviderView : MvpView {
    // Share a list of all events that this view can define
    object ProviderEvents {
        sealed class ProviderEvent {
            object RetryEvent : ProviderEvent()
            object DismissEvent : ProviderEvent()
        }
    }

    /**
     * Takes the event type itself rather than a separate action type.
     */
    fun render(viewAction: ProviderEvents.ProviderEvent)
}
