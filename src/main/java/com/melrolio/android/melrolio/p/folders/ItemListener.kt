/*
 * A callback for choosing an item, given together with its adapter position.
 */
package com.melrolio.android.melrolio.p.folders

interface ItemListener<T> {

    fun onItemSelected(position: Int, item: T)
}
