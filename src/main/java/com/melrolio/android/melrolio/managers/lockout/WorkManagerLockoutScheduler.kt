/*
 * Schedules LockoutWorker through WorkManager to repeat every seven days, and only while the
 * device has a connected network.
 */
package com.melrolio.android.melrolio.managers.lockout

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

internal class WorkManagerLockoutScheduler(private val context: Context) : LockoutScheduler {
    /**
     * Looked up on each access instead of stored; WorkManager.getInstance returns the process-wide
     * instance.
     */
    private val workManager: WorkManager get() = WorkManager.getInstance(context)
    /**
     * The network constraint is built once, on the first schedule call.
     */
    private val constraints by lazy(ConnectedConstraints)

    override fun schedule() {
        com.toxicbakery.logging.Arbor.d("Scheduling LockoutWorker")

        // A failed run retries with exponential backoff starting at one minute.
        val upRequest = PeriodicWorkRequest.Builder(LockoutWorker::class.java, 7, TimeUnit.DAYS)
                .setConstraints(constraints)
                .addTag("LockoutWorkManager")
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()

        // KEEP with a fixed unique name means later schedule calls leave an existing request
        // untouched, so calling on every launch does not restart the seven-day period.
        workManager
                .enqueueUniquePeriodicWork("LockoutWorkManager", ExistingPeriodicWorkPolicy.KEEP, upRequest)
    }

    private object ConnectedConstraints : Function0<Constraints> {
        override fun invoke(): Constraints {
            return Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
        }
    }
}
