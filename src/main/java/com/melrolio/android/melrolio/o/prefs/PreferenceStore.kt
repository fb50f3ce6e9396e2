/*
 * Exposes one SharedPreferences key as a mutable value store: subclasses decide how the value is
 * read and written, and onResult writes it. Readers share one Observable, and its first subscriber
 * runs PreferenceEmitter, which emits the stored value and then reads it again on each change to
 * this key. A write reaches observers only through that change listener. Once the last subscriber
 * leaves, the listener is unregistered, and the next subscriber starts over with a fresh read.
 */
package com.melrolio.android.melrolio.o.prefs

import android.content.SharedPreferences
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Cancellable

abstract class PreferenceStore<T>(
        private val preferences: SharedPreferences,
        private val key: String,
        private val defaultValue: T
) : MutableValueStore<T> {

    abstract fun read(sharedPreferences: SharedPreferences, key: String, defaultValue: T): T

    abstract fun write(sharedPreferences: SharedPreferences, key: String, value: T)

    override fun onResult(item: T) {
        write(preferences, key, item)
    }

    private val source = Observable.create<T>(PreferenceEmitter(this))
    /**
     * replay(1) gives late subscribers the latest value at once, and refCount connects on the
     * first subscription and disconnects when all have gone.
     */
    private val shared = source.replay(1).refCount()

    override fun observe(): Observable<T> = shared

    private class PreferenceEmitter<T>(
            private val store: PreferenceStore<T>
    ) : ObservableOnSubscribe<T> {

        override fun subscribe(emitter: ObservableEmitter<T>) {
            // Initial value
            emitter.onNext(store.read(store.preferences, store.key, store.defaultValue))
            // Next if value changes
            val listener = PreferenceListener(store, emitter)
            store.preferences.registerOnSharedPreferenceChangeListener(listener)
            emitter.setCancellable(ListenerDisposable(store, listener, emitter))
        }

        private class PreferenceListener<T>(
                private val store: PreferenceStore<T>,
                private val emitter: ObservableEmitter<T>
        ) : SharedPreferences.OnSharedPreferenceChangeListener {

            override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
                // The listener hears every key in the preferences file, so changes to other keys
                // are ignored.
                if (store.key == key)
                    emitter.onNext(store.read(sharedPreferences, key, store.defaultValue))
            }
        }

        private class ListenerDisposable<T>(
                private val store: PreferenceStore<T>,
                private val listener: PreferenceListener<T>,
                private val emitter: ObservableEmitter<T>
        ) : Cancellable {

            override fun cancel() {
                store.preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }
}
