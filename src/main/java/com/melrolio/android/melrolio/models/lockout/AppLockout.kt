/*
 * Holds a lockout version and a lockout time in epoch seconds, which defaults to now, and can turn
 * them into a DatedAppLockout stamped with a given date.
 */
package com.melrolio.android.melrolio.models.lockout

import com.google.gson.annotations.SerializedName

import java.util.Date

data class AppLockout(
    @SerializedName("version")
    var version: Int = 0,
    @SerializedName("lockout")
    var lockoutDateSeconds: Long = System.currentTimeMillis() / MILLISECONDS_PER_SECOND
) {
    fun toDatedAppLockout(date: Date = Date()) = DatedAppLockout(date, version, lockoutDateSeconds)

    companion object {
        private const val MILLISECONDS_PER_SECOND = 1000L // milliseconds per second
    }
}
