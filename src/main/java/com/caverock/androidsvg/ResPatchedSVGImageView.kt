/*
 * Extends SVGImageView to load an SVG asset whose name is read from the theme's styled attributes
 * during construction.
 */
package com.caverock.androidsvg

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.useTypedArray

class ResPatchedSVGImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SVGImageView(context, attrs, defStyle) {
    init {
        context.theme.obtainStyledAttributes(R.styleable.ResFixedSVGImageView).useTypedArray {
            // Index 0 is the styleable's first attribute; null means no asset is loaded.
            val asset = getString(0)
            asset?.let { setImageAsset(it) }
        }
    }
}
