/*
 * Wraps an RxJava subject for posting and subscribing; the supplied subject decides replay
 * behavior.
 */
package com.melrolio.android.melrolio.events

import io.reactivex.Observable
import io.reactivex.subjects.Subject

open class EventBus<T>(private val bus: Subject<T>) {
    open fun asObservable(): Observable<T> = bus
    open fun post(value: T) {
        bus.onNext(value)
    }
}
