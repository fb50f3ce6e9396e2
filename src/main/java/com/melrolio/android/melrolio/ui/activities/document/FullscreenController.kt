/*
 * Switches the document viewer in and out of immersive fullscreen and keeps the requirements panel
 * in step. Entering pushes Hidden into the requirements controller's state subject, and leaving
 * pushes Peeking. Every public switch is a no-op while the parent is in search mode.
 * isFullscreenActive is the one flag that toggleFullscreen and restoreState read.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.os.Bundle
import android.view.View
import com.melrolio.android.melrolio.presentation.browse.bottomsheet.BottomSheetState as RequirementsState

/**
 * Controls fullscreen mode for the document viewer:
 * sets the system UI flags and toggles the action bar visibility.
 */
class FullscreenController(private val parent: DocumentViewerActivity) {

    /**
     * Only showFullscreen, hideFullscreen and restoreState change this flag.
     */
    private var isFullscreenActive: Boolean = false

    val isFullscreen: Boolean
        get() = isFullscreenActive

    fun showFullscreen() {
        if (parent.isSearchMode()) return

        val window = parent.window
        // These flags hide both system bars and lay content out behind them.
        window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE)

        parent.supportActionBar?.hide()
        isFullscreenActive = true

        // Hide the requirements while in fullscreen
        parent.requirementViewDelegate.requirementStateSubject.onNext(RequirementsState.Hidden)
    }

    fun hideFullscreen() {
        if (parent.isSearchMode()) return

        val window = parent.window
        // Setting zero clears every flag set in showFullscreen, bringing the system bars back.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = 0

        parent.supportActionBar?.show()
        isFullscreenActive = false

        // Show the requirements peeking again
        parent.requirementViewDelegate.requirementStateSubject.onNext(RequirementsState.Peeking)
    }

    fun toggleFullscreen() {
        if (parent.isSearchMode()) return
        // Toggling is ignored while the expanded requirements panel is visible, so fullscreen
        // cannot hide it mid-task.
        if (parent.requirementViewDelegate.expandedView.visibility == View.VISIBLE) return

        if (isFullscreenActive) hideFullscreen() else showFullscreen()
    }

    /**
     * Restores fullscreen state from a saved bundle.
     */
    fun restoreState(savedInstanceState: Bundle) {
        // The saved flag defaults to false when absent. Only true reapplies fullscreen. False
        // leaves the UI untouched and pushes no Peeking state.
        isFullscreenActive = savedInstanceState.getBoolean(KEY_FULLSCREEN, false)
        if (isFullscreenActive) showFullscreen()
    }

    companion object {
        private const val KEY_FULLSCREEN = "arg_in_fill_screen_mode"
    }
}
