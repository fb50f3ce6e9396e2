/*
 * Forwards each TextWatcher callback to the emitter as the matching TextChanged event. Subscribers
 * see before, on and after events in the order the TextView calls them.
 */
package com.melrolio.android.melrolio.rxtext

import android.text.Editable
import android.text.TextWatcher
import io.reactivex.ObservableEmitter

/**
 * Class to delegate values of a textwatcher into a emitter
 */
internal class TextWatcherEmitter
(private val emitter: ObservableEmitter<TextChanged>) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {
        emitter.onNext(TextChanged.After(editable))
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // The arguments are passed through unchanged and in the same order.
        emitter.onNext(TextChanged.BeforeTextChanged(
                s,
                start,
                count,
                after
        ))
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        emitter.onNext(TextChanged.OnTextChanged(s, start, before, count))
    }
}
