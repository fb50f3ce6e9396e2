/*
 * Routes titles through one Subject: setTitle emits into it and observe hands back that same
 * Subject.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.Observable
import io.reactivex.subjects.Subject

internal class TitleStoreImpl(
    private val titleStore: Subject<String>
) : TitleStore {

    override fun observe(): Observable<String> {
        return titleStore
    }

    override fun setTitle(title: String) {
        titleStore.onNext(title)
    }
}
