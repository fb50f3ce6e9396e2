/*
 * Runs as a WorkManager background job that forces a fresh lockout check and shows a warning
 * notification when lockout is under one or two weeks away. Dependencies come from Kodein through
 * BaseKodeinWorker, and the Rx chain is blocked on inside doWork, so the job's result follows
 * whether the chain succeeds or fails.
 */
package com.melrolio.android.melrolio.managers.lockout

import android.content.Context
import androidx.work.WorkerParameters
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import com.melrolio.android.melrolio.ui.mvp.BaseKodeinWorker
import com.toxicbakery.logging.Arbor
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import org.kodein.di.instance

internal class LockoutWorker(
    context: Context,
    params: WorkerParameters
) : BaseKodeinWorker(context, params) {

    private val lockoutManager: LockoutManager by instance()

    private val lockoutNotificationManager: LockoutNotificationManager by instance()

    override fun doWork(): Result {
        return try {
            Arbor.d("LockoutWorker performing check")
            // refreshLockout is used rather than getLockoutState, so each run skips the week-old
            // cache and updates the stored lockout.
            lockoutManager.refreshLockout()
                .doOnSuccess(LockoutStateLogger)
                .flatMapCompletable {
                    when (it) {
                        LockoutState.LessThanOneWeek -> {
                            lockoutNotificationManager.showLessThanOneWeekNotification()
                        }

                        LockoutState.LessThanTwoWeeks -> {
                            lockoutNotificationManager.showLessThanTwoWeeksNotification()
                        }

                        // These states need no notification and complete at once.
                        LockoutState.Locked,
                        LockoutState.NotImminent,
                        LockoutState.Unknown,
                        LockoutState.Checking -> {
                            Completable.complete()
                        }
                    }
                }
                .blockingAwait()
            Result.success()
        } catch (e: Exception) {
            Arbor.e(e, "Failed to perform lockout update.")
            // An exception from the refresh or from showing a notification asks WorkManager to run
            // the job again later instead of reporting failure.
            Result.retry()
        }
    }

    private object LockoutStateLogger : Consumer<LockoutState> {
        override fun accept(t: LockoutState) {
            Arbor.d("Lockout state updated: %s", t)
        }
    }
}
