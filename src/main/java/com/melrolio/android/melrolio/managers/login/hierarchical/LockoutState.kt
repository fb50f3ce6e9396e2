/*
 * A sealed set of six lockout states; a when expression over them can cover every case without an
 * else branch.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class LockoutState {
    object Unknown : LockoutState()

    object Checking : LockoutState()

    object Locked : LockoutState()

    object NotImminent : LockoutState()

    object LessThanOneWeek : LockoutState()

    object LessThanTwoWeeks : LockoutState()
}
