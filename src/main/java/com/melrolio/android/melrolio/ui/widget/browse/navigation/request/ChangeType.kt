package com.melrolio.android.melrolio.ui.widget.browse.navigation.request

/**
 * Types of change requests.
 */
sealed class ChangeType {

    /**
     * Indicates the object has been deleted.
     */
    object Delete : ChangeType()

    /**
     * Indicates the object has changed its favorite status.
     */
    data class Favorite(val favorite: Boolean) : ChangeType()

    /**
     * Indicates the object has been updated.
     */
    object Update : ChangeType()

    /**
     * Indicates a data refresh has been requested.
     */
    object Refresh : ChangeType()
}
