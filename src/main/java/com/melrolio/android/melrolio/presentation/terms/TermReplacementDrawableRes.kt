/*
 * Builds a term's ImageSpan from a drawable resource. drawableFunc adjusts the drawable, and
 * spanFunc wraps it, defaulting to the ImageSpan(Drawable) constructor.
 */
package com.melrolio.android.melrolio.presentation.terms

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

data class TermReplacementDrawableRes(
    val context: Context,
    override val term: String,
    @DrawableRes val drawableId: Int,
    val drawableFunc: Drawable.() -> Unit = {},
    val spanFunc: (Drawable) -> ImageSpan = ::ImageSpan
) : TermReplacement {
    override val span: ImageSpan
        get() {
            // Each read of span loads and mutates a fresh drawable, so drawableFunc changes stay
            // off other users of the resource and every read yields a new span. The !! throws if
            // the resource cannot be loaded.
            val drawable = ContextCompat.getDrawable(context, drawableId)!!.mutate()
            drawableFunc(drawable)
            return spanFunc(drawable)
        }
}
