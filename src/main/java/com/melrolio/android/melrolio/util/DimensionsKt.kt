/*
 * Converts density-independent sizes to pixels and works out how much of a bottom-sheet menu shows
 * while it peeks.
 */
package com.melrolio.android.melrolio.util

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import com.melrolio.android.melrolio.R

/**
 * Uses the system display density and truncates, so 3.dp at density 2.625 gives 7 rather than
 * 7.875.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Resources.peekingHeight: Int
    get() {
        val rowHeightPx = getDimensionPixelSize(R.dimen.bottom_sheet_menu_row_height)
        val rowsFullyVisible = getInteger(R.integer.bottom_sheet_menu_row_peek_count)
        val lastRowVisibilityRatio = ResourcesCompat.getFloat(this, R.dimen.bottom_sheet_menu_row_last_ratio)
        val lastRowHeightVisible = (rowHeightPx * lastRowVisibilityRatio).toInt()

        // Full rows plus a slice of the next one: 48px rows, 3 rows and a ratio of 0.5 give 144 +
        // 24 = 168.
        return (rowHeightPx * rowsFullyVisible) + lastRowHeightVisible
    }

/**
 * [dp] density-independent pixels in pixels; the same as [Int.dp].
 */
fun dpToPx(dp: Int): Int = dp.dp

/**
 * This value in pixels; the same as [Int.dp].
 */
val Int.dpToPx: Int
    get() = dp
