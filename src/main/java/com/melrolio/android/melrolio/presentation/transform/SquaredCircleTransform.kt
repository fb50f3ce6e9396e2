/*
 * Picasso transformation that turns any bitmap into a circular image. transform first pads the
 * bitmap to a square with the original centered, then draws a circle filled from that square. It
 * recycles the inputs as it goes. key returns a fixed string, which Picasso uses to tell this
 * transformation's cached results apart.
 */
package com.melrolio.android.melrolio.presentation.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

object SquaredCircleTransform : Transformation {
    // Pads a non-square bitmap to a square, centering the original along the shorter side
    private fun cropToSquare(source: Bitmap): Bitmap {
        return if (source.width == source.height) {
            source
        } else if (source.width < source.height) {
            // Taller than wide, e.g. 100x200: the canvas is 200x200 and the source is drawn at
            // left (200-100)/2 = 50, top 0.
            val scaled: Bitmap =
                drawScaledBitmap(source, Math.max(source.width, source.height), (source.height - source.width) / 2.0f, 0.0f)
            scaled
        } else {
            // Wider than tall, e.g. 300x100: the canvas is 300x300 and the source is drawn at left
            // 0, top (300-100)/2 = 100.
            val scaled: Bitmap =
                drawScaledBitmap(source, Math.max(source.width, source.height), 0.0f, (source.width - source.height) / 2.0f)
            scaled
        }
    }

    private fun circleCrop(source: Bitmap): Bitmap {
        // Expects a square input and uses its width as the diameter. The CLAMP shader fills the
        // circle with the source's pixels and leaves the corners of the new bitmap transparent.
        val result = Bitmap.createBitmap(source.width, source.width, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        Canvas(result).drawCircle(source.width / 2F, source.width / 2F, source.width / 2F, paint)
        return result
    }

    private fun drawScaledBitmap(source: Bitmap, dim: Int, left: Float, top: Float): Bitmap {
        val scaled = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
        Canvas(scaled)
            .drawBitmap(source, left, top, Paint())
        return scaled
    }

    override fun transform(source: Bitmap): Bitmap {
        val squaredSource: Bitmap = cropToSquare(source)
        // If padding made a new bitmap, the original is recycled here. If not, squaredSource is
        // the original and is recycled below, so the input is recycled on every path.
        if (source != squaredSource) {
            source.recycle()
        }
        val result: Bitmap = circleCrop(squaredSource)
        squaredSource.recycle()
        return result
    }

    override fun key(): String {
        return "SquaredCircleTransform"
    }
}
