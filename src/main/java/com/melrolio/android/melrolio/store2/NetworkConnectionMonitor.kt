package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.encryption.ValueSource
import io.reactivex.Observable
import io.reactivex.subjects.Subject

// Follows the connection subject: true while the network is connected.
class NetworkConnectionMonitor(private val subject: Subject<Boolean>) : ValueSource<Boolean> {
    override fun observe(): Observable<Boolean> = subject
}
