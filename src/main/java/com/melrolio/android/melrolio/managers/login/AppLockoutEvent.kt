/*
 * Two payload-free objects implementing LoginStateEvent, so a handler can tell them apart with a
 * when.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Outcome of the app-version lockout check.
 */
sealed class AppLockoutEvent : LoginStateEvent {
    object AppNotLocked : AppLockoutEvent()
    object AppLocked : AppLockoutEvent()
}
