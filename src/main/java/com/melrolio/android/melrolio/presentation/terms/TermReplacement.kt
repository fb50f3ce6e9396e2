/*
 * Pairs a text term with the ImageSpan that stands in for it.
 */
package com.melrolio.android.melrolio.presentation.terms

import android.text.style.ImageSpan

interface TermReplacement {
    val term: String
    val span: ImageSpan
}
