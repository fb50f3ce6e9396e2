/*
 * Vertical scroll direction between two offsets; NONE when they are equal.
 */
package com.melrolio.android.melrolio.scroll

internal enum class ScrollDirection {
    UP,
    DOWN,
    NONE
}
