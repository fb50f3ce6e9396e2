package com.melrolio.android.melrolio.rxtext

import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Emits only the [TextChanged.After] events of [textWatcherObservable].
 */
fun TextView.afterTextChangedObservable(): Observable<TextChanged.After> =
    textWatcherObservable()
        .filter { it is TextChanged.After }
        .map { it as TextChanged.After }

/**
 * Emits every text change of this [TextView], starting with its current text.
 */
fun TextView.textWatcherObservable(): Observable<TextChanged> =
    Observable.create { emit: ObservableEmitter<TextChanged> ->
        val textWatcher = TextWatcherEmitter(emit)

        // The listener is attached before the cancel hook is set, so disposing always removes it
        // again.
        addTextChangedListener(textWatcher)
        emit.setCancellable { removeTextChangedListener(textWatcher) }
        // The current text is emitted first, so subscribers get a value before any edit happens.
        emit.onNext(TextChanged.After(editableText))
    }
