/*
 * Callback for scroll offset changes and taps, implemented by ScrollTouchHandler.
 */
package com.melrolio.android.melrolio.scroll

internal interface TouchListener {
    fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int)
    fun onTap()
}
