package com.melrolio.android.melrolio.ui.widget.browse.navigation.request

/**
 * Interface representing an item change request issued upon a datasource.
 * For example, a [ChangeRequest] is used to carry information about user interaction
 * upon an [ICCMPObject].
 * @param T The concrete type conveyed by the [ChangeRequest].
 */
interface ChangeRequest<out T> {

    /**
     * The type of change requested for the [value].
     */
    val changeType: ChangeType

    /**
     * The value the change is acting upon.
     */
    val value: T
}
