/*
 * Adds synchronous reads of the latest posted value to EventBus.
 */
package com.melrolio.android.melrolio.events

import io.reactivex.subjects.BehaviorSubject

class BehaviorEventBus<T>(private val bus: BehaviorSubject<T>) : EventBus<T>(bus) {
    /**
     * Null until the first post.
     */
    val value: T? get() = bus.value
    val hasValue: Boolean get() = bus.hasValue()
}
