/*
 * Three module-internal display modes: progress, view and error, with no attached behavior.
 */
package com.melrolio.android.melrolio.ui.activities.document

internal enum class ViewMode {
    PROGRESS,
    VIEW,
    ERROR
}
