/*
 * Declares the two lockout warnings, each shown as an RxJava Completable.
 */
package com.melrolio.android.melrolio.managers.lockout

import io.reactivex.Completable

interface LockoutNotificationManager {

    fun showLessThanTwoWeeksNotification(): Completable

    fun showLessThanOneWeekNotification(): Completable
}
