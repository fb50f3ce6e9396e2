/*
 * Sealed set of four singleton screen states: idle, loading, loaded and failed.
 */
package com.melrolio.android.melrolio.ui.activities

sealed class ActivityState {
    object Idle : ActivityState()
    object Loading : ActivityState()
    object Loaded : ActivityState()
    object Failed : ActivityState()
}
