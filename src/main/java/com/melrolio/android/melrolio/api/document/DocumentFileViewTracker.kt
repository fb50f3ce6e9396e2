/*
 * Contract for timing how long a document file is viewed: a shared tick stream, heartbeats, ending
 * a view and reading the elapsed seconds.
 */
package com.melrolio.android.melrolio.api.document

import com.melrolio.android.melrolio.models.ccmp.document.Document
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface DocumentFileViewTracker {
    val oneSecondObservable: Observable<Unit>

    fun endFileView(document: Document): Completable
    fun sendHeartbeat(document: Document): Completable
    fun getElapsedTime(document: Document): Single<Long>
}
