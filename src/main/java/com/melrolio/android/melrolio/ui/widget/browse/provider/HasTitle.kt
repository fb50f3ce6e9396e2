/*
 * Declares a single read-only title string for implementing types to expose.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

interface HasTitle {
    val title: String
}
