/*
 * Checks which LockoutState a DatedAppLockout gives for a running version, with lockout dates set
 * relative to now.
 */
package com.melrolio.android.melrolio.models.lockout

import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import org.junit.Assert.assertEquals
import org.junit.Test

class DatedAppLockoutTest {

    /**
     * Seconds in one day: 86400.
     */
    private val day = 24 * 60 * 60L
    /**
     * The lockout date is in seconds since the epoch, so the offset is added to the current time
     * divided by 1000.
     */
    private fun lockoutIn(seconds: Long) =
        DatedAppLockout(java.util.Date(), lockoutVersion = 20, lockoutDateSeconds = System.currentTimeMillis() / 1000 + seconds)

    @Test
    fun oldVersionsAreWarnedThenLockedWhileCurrentOnesNeverAre() {
        // Version 20 equals the lockout version, so even a past date leaves it NotImminent;
        // version 19 is locked, warned at 3 and 10 days, and not warned at 30 days.
        assertEquals(LockoutState.NotImminent, lockoutIn(-day).toLockoutState(20))
        assertEquals(LockoutState.Locked, lockoutIn(-day).toLockoutState(19))
        assertEquals(LockoutState.LessThanOneWeek, lockoutIn(3 * day).toLockoutState(19))
        assertEquals(LockoutState.LessThanTwoWeeks, lockoutIn(10 * day).toLockoutState(19))
        assertEquals(LockoutState.NotImminent, lockoutIn(30 * day).toLockoutState(19))
    }
}
