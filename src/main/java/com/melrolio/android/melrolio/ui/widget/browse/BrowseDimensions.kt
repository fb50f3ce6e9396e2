/*
 * Exposes three integer layout measures: row height, title height, spacing.
 */
package com.melrolio.android.melrolio.ui.widget.browse

interface BrowseDimensions {
   fun rowHeight() : Int
   fun titleHeight() : Int
   fun spacing() : Int
}
