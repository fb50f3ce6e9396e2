/*
 * Wraps a lambda as a Toolbar menu click listener whose Boolean result is returned from
 * onMenuItemClick.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

internal class ToolbarMenuItemListener(private val function: (MenuItem) -> Boolean) :
    Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = function(item)
}
