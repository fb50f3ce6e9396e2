/*
 * Names four activity lifecycle steps as plain values.
 */
package com.melrolio.android.melrolio.ui.activities

/**
 * Lifecycle steps an activity publishes to the helpers that live with it.
 */
enum class ActivityLifecycleEvent {
    Create,
    Resume,
    Pause,
    Destroy
}
