/*
 * Declares a pair of callbacks for becoming active and becoming inactive.
 */
package com.melrolio.android.melrolio.events

interface StateCallbacks {
    fun onActive()
    fun onInactive()
}
