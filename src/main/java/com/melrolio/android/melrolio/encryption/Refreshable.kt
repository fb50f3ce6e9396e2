/*
 * Declares a single no-argument refresh action for implementers to define.
 */
package com.melrolio.android.melrolio.encryption

interface Refreshable {

    fun refresh()
}
