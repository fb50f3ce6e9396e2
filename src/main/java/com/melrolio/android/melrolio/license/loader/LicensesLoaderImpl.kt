/*
 * Parses the license list from a supplied stream with Gson and keeps it in a BehaviorSubject that
 * acts as the cache. Each load runs on the IO scheduler.
 */
package com.melrolio.android.melrolio.license.loader

import com.google.gson.Gson
import com.melrolio.android.melrolio.models.license.ApplicationLicenses
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.InputStream

internal class LicensesLoaderImpl(
    private val gson: Gson,
    private val licensesInputStreamProvider: () -> InputStream
) : LicensesLoader {

    private val licensesSubject = BehaviorSubject.create<ApplicationLicenses>()

    // Parses the licenses only once and serves the cached value afterwards.
    override fun load(): Single<ApplicationLicenses> = Single.fromCallable {
        // Locking on the instance stops two IO threads from both seeing an empty subject and
        // parsing twice. If parsing throws, nothing is cached, so the next load tries again.
        synchronized(this) {
            licensesSubject.value
                ?: licensesInputStreamProvider()
                    .bufferedReader()
                    .use {
                        gson.fromJson(it, ApplicationLicenses::class.java)
                    }
                    .also { licensesSubject.onNext(it) }
        }
    }.subscribeOn(Schedulers.io())
}
