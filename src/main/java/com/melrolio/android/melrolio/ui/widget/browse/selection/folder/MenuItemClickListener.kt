/*
 * Adapts a lambda to Toolbar.OnMenuItemClickListener, returning the lambda's Boolean unchanged as
 * the handled flag.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

internal class MenuItemClickListener(private val handler: (MenuItem) -> Boolean) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return handler(item)
    }
}
