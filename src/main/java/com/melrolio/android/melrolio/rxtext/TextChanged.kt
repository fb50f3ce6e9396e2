package com.melrolio.android.melrolio.rxtext

import android.text.Editable

/**
 * One [android.text.TextWatcher] callback, as emitted by [TextWatcherEmitter].
 */
sealed class TextChanged {

    /**
     * [count] characters from [start] are about to be replaced by [after] new ones.
     */
    data class BeforeTextChanged(
        val text: CharSequence,
        val start: Int,
        val count: Int,
        val after: Int
    ) : TextChanged()

    /**
     * [count] characters from [start] have just replaced [before] old ones.
     */
    data class OnTextChanged(
        val text: CharSequence,
        val start: Int,
        val before: Int,
        val count: Int
    ) : TextChanged()

    /**
     * The text after a change (or the current text, for the first event).
     */
    class After(val text: Editable) : TextChanged()
}
