/*
 * Draws the button's drawable at its left padding, centred vertically, then its content
 * description as text after a fixed gap, and widens the measured width to fit both. onMeasure and
 * onDraw use the same sum (padding, intrinsic width, gap, text width), so a change to one needs
 * the same change in the other.
 */
package com.melrolio.android.melrolio.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.melrolio.android.melrolio.R

/**
 * An image button that shows its content description as its word beside its image, since the app's art
 * is plain placeholders that name nothing by themselves. Layouts give it a wrap_content width.
 */
class WordImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
        color = ContextCompat.getColor(context, R.color.word_image_button_text)
    }
    private val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
    /**
     * A null description gives an empty word, so no text is drawn. The gap is still added to the
     * width.
     */
    private val word get() = contentDescription?.toString().orEmpty()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: padding of 8 on each side, a 24px image, a 4dp gap of 8px at density 2 and a
        // 40px word give 88.
        val width = paddingLeft + (drawable?.intrinsicWidth ?: 0) + gap + paint.measureText(word).toInt() + paddingRight
        // Keeps the superclass width when that is larger. resolveSize then lets an exact spec
        // override the width or an at-most spec cap it, and the height stays the superclass's.
        setMeasuredDimension(resolveSize(maxOf(width, measuredWidth), widthMeasureSpec), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val image = drawable
        var left = paddingLeft
        if (image != null) {
            val top = (height - image.intrinsicHeight) / 2
            image.setBounds(left, top, left + image.intrinsicWidth, top + image.intrinsicHeight)
            image.draw(canvas)
            left += image.intrinsicWidth + gap
        }
        // The baseline sits half of (descent + ascent) below the middle, which centres the glyphs:
        // ascent -11 and descent 3 put it 4px below height/2.
        canvas.drawText(word, left.toFloat(), height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
