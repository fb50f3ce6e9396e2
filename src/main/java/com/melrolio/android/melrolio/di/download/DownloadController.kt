/*
 * Holds a DocumentDownloadManager and a CompositeDisposable. Calling release disposes every
 * subscription added to it, and anything added afterwards is disposed at once.
 */
package com.melrolio.android.melrolio.di.download

import com.melrolio.android.melrolio.managers.download.DocumentDownloadManager
import io.reactivex.disposables.CompositeDisposable

internal class DownloadController(private val documentDownloadManager: DocumentDownloadManager) : DownloadReleasable {

    private val disposables = CompositeDisposable()

    override fun release() {
        disposables.dispose()
    }

}
