package com.melrolio.android.melrolio.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * A span that removes whatever text it's attached to
 * so it essentially doesn't appear.
 *
 * Great for inserting markers that you can later replace!
 */
internal class BlankReplacementSpan : ReplacementSpan() {
    /**
     * Drawing nothing pairs with the zero width from getSize, so the covered text takes no space
     * and leaves no glyphs behind.
     */
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // no-op
    }

    /**
     * We're going to replace the text with a zero-width span.
     * This means its effectively surgically removed.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetrics: Paint.FontMetricsInt?) = 0
}
