/*
 * Wires network connection state: one shared Subject, tagged NETWORK_CONNECTION_SUBJECT, starts at
 * false, and monitors read from it.
 */
package com.melrolio.android.melrolio.store2

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI.Module
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val networkConnectionStoreModule = Module(name = "networkConnectionStoreModule") {
    // A singleton, so publishers and monitors share one subject; BehaviorSubject replays its
    // latest value to each new subscriber.
    bind<Subject<Boolean>>(tag = "NETWORK_CONNECTION_SUBJECT") with singleton {
        BehaviorSubject.createDefault(false)
    }
    // The provider builds a new monitor per lookup, but each one wraps the same subject.
    bind<NetworkConnectionMonitor>() with provider {
        NetworkConnectionMonitor(
            subject = instance<Subject<Boolean>>(tag = "NETWORK_CONNECTION_SUBJECT")
        )
    }
}
