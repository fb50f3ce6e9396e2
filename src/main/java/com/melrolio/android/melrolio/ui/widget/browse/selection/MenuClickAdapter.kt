/*
 * Bridges a Kotlin lambda to the Toolbar menu click listener, returning the lambda's Boolean as
 * the handled flag.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

private class MenuClickAdapter(private val callback: (MenuItem) -> Boolean) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem) = callback(menuItem)
}
