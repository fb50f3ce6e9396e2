package com.melrolio.android.melrolio.ui.widget.browse.provider.exception

/**
 * Signals an attempt to navigate up from the root.
 */
class NavigateUpFromRootException : Exception()
