package com.melrolio.android.melrolio.presentation.terms

import android.text.Spannable
import android.text.Spanned

/**
 * Replaces occurrences of the term with the drawable within the text
 */
fun Spannable.replace(termReplacement: TermReplacement): Unit {
    val length: Int = termReplacement.term.length
    with(termReplacement) {
        // Each read of span builds a new ImageSpan, so every match gets its own span instance.
        var pos: Int = this@replace.indexOf(term, 0)
        // an empty term would match at the same position forever
        while (pos >= 0 && length > 0) {
            this@replace.setSpan(span, pos, pos + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Searching resumes after the end of the current match, so overlapping occurrences are
            // not spanned; "aaa" with term "aa" gets one span at 0.
            pos = this@replace.indexOf(term, pos + length)
        }
    }
}
