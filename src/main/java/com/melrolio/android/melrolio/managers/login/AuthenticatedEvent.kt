/*
 * A single payload-free object, the only event of this group.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Leaves the signed-in state.
 */
sealed class AuthenticatedEvent : LoginStateEvent {
    object Logout : AuthenticatedEvent()
}
