/*
 * Progress states: idle, or an update carrying display text plus the percentage as both a string
 * and an integer.
 */
package com.melrolio.android.melrolio.presentation.browse

sealed class ProgressViewAction {
    object ProgressIdle : ProgressViewAction()
    data class ProgressUpdate(val percentString: String, val progressText: String, val percentInt: Int) : ProgressViewAction()
}
