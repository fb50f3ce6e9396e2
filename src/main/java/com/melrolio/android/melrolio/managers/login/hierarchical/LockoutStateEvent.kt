/*
 * A closed set of lockout events: a check request, an error that carries its cause, and four
 * results whose names parallel the lockout states.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class LockoutStateEvent {
    object Check : LockoutStateEvent()

    data class LockoutError(val reason: Throwable) : LockoutStateEvent()

    object ResultLocked : LockoutStateEvent()

    object ResultNotImminent : LockoutStateEvent()

    object ResultLessThanOneWeek : LockoutStateEvent()

    object ResultLessTwoWeeks : LockoutStateEvent()
}
