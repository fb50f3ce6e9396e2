/*
 * Turns search highlight fragments into HTML bold text and gives a search result a description
 * taken from its first highlight.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.search.Highlight
import com.melrolio.android.melrolio.models.search.SearchResult

fun Highlight.formatHighlight(key: Int): String {
    val searchString = "<<<<"
    val replacementString = "<b>"
    val endingMarker = ">>>>"
    val closingMarker = "</b>"
    // A null list or a key past the end gives an empty string; otherwise "a <<<<x>>>>" becomes "a
    // <b>x</b>".
    if (fragments == null || fragments?.size!! <= key) { return "" }
    return fragments!![key].replace(searchString, replacementString).replace(endingMarker, closingMarker)
}

val SearchResult.description: String
    get() {
        if (highlights?.isNotEmpty() == true) {
            return highlights!![0].formatHighlight(0)
        }
        return ""
    }
