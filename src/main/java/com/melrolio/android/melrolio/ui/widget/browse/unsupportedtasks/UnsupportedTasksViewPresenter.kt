package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

/**
 * The presenter for the [UnsupportedTasksLayoutView].
 */
interface UnsupportedTasksViewPresenter: MvpPresenter<UnsupportedTasksLayoutView>{

    /**
     * @property RefreshEvent refreshes the selected provider
     * @property SyncEvent syncs the selected provider
     */
    sealed class ViewEvent {
        /**
         * Objects rather than classes, so events carry no data and compare by identity.
         */
        object RefreshEvent : ViewEvent()

        object SyncEvent : ViewEvent()
    }

    /**
     * Events are queued as work and run after the view is attached; before that nothing consumes
     * them.
     */
    fun onEvent(event: ViewEvent)
}
