/*
 * Sort-tap callback handed to the membership section header holders.
 */
package com.melrolio.android.melrolio.membership.label

interface OnSortClickListener {
    fun onSortClick()
}
