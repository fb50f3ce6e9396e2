/*
 * Immutable value type holding one name that identifies a browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse

data class BrowseContext(val name: String)
