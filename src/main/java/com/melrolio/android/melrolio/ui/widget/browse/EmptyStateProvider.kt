/*
 * Supplies the three resource ids that a list shows when it has no items.
 */
package com.melrolio.android.melrolio.ui.widget.browse

/**
 * String resources of an empty list's illustration (an SVG asset name), title and message.
 */
interface EmptyStateProvider {
    val messageResId: Int
    val titleResId: Int
    val illustrationResId: Int
}
