/*
 * Single-method callback that the security adapter calls when a header or label row is tapped.
 */
package com.melrolio.android.melrolio.ui.distribution.adapter

interface FilterClickCallback {
    fun onClick()
}
