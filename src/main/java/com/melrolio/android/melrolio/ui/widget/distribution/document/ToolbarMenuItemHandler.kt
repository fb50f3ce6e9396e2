/*
 * Adapts a Kotlin lambda to Toolbar.OnMenuItemClickListener and returns the lambda's Boolean as
 * the result of the click.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

internal class ToolbarMenuItemHandler(private val function: (MenuItem) -> Boolean) :
    Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return function(item)
    }
}
