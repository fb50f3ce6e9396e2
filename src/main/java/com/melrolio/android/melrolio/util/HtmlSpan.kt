package com.melrolio.android.melrolio.util

import android.annotation.SuppressLint
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.CharacterStyle

/**
 * This tag handler removes `<style>` tags completely.
 *
 * It creates a marker span to know where one of these tags was opened and,
 * once it gets closed, replaces this text with [BlankReplacementSpan]
 * to make it vanish entirely.
 */
private val styleTagHandler: Html.TagHandler = Html.TagHandler { opening, tag, output, _ ->
    if (!tag.equals("style", ignoreCase = true)) {
        return@TagHandler
    }
    if (opening) {
        // A zero-length mark span at the current end records where the style block began.
        output.setSpanAtEnd(NonInstantiable())
    } else {
        // Closing takes only the first marker found, so nested style tags are not paired
        // correctly.
        output.swapMarkerSpan(NonInstantiable::class.java, BlankReplacementSpan())
    }
}

/**
 * Replaces the marker span (which we defined earlier with a real [style].
 *
 * **Be careful**: This might cause issues if there are existing or surrounding spans.
 * Creating a css-style hierarchy should be avoided!
 */
private fun Editable.swapMarkerSpan(marker: Class<*>, style: CharacterStyle) {
    val spans = getSpans(0, length, marker)
    spans.firstOrNull()?.let {
        val start = getSpanStart(it)
        removeSpan(it)
        // An empty style block leaves start equal to length, and a zero-length span would hide
        // nothing, so none is set.
        if (start != length) {
            setSpan(style, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

/**
 * Parses the HTML into a [Spanned], dropping `<style>` blocks.
 *
 * On API 24 and newer, [Html.FROM_HTML_MODE_LEGACY] is passed as the flags.
 */
@SuppressLint("NewApi")
@Suppress("DEPRECATION")
fun String.htmlToSpanned(): Spanned = if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.N)) {
    // Other tags pass through untouched because the handler returns early for anything but style.
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY, null, styleTagHandler)
} else {
    Html.fromHtml(this, null, styleTagHandler)
}

/**
 * Sets a span at the end of the current text.
 */
private fun Editable.setSpanAtEnd(style: Any) {
    setSpan(style, length, length, Spannable.SPAN_MARK_MARK)
}
