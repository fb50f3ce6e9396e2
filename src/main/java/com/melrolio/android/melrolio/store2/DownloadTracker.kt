/*
 * Declares the contract for tracking downloads by string id as Observable streams of
 * DownloadState. A task is started along with a factory that yields its Disposable, and errors,
 * removal and cancellation are reported back through the same tracker.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.managers.download.BaseDownloadTask
import com.melrolio.android.melrolio.managers.download.DownloadState
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

interface DownloadTracker {
    fun observeStatus(id: String): Observable<DownloadState>

    fun download(
        task: BaseDownloadTask,
        disposableFactory: () -> Disposable
    ): Observable<DownloadState>

    fun onDownloadError(task: BaseDownloadTask, e: Throwable)

    fun remove(task: BaseDownloadTask)

    fun cancel(id: String)
}
