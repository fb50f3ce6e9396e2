/*
 * Contract for arranging the recurring lockout work in the background.
 */
package com.melrolio.android.melrolio.managers.lockout

interface LockoutScheduler {
    fun schedule()
}
