/*
 * The single action the DI module binds, letting callers trigger a config refresh.
 */
package com.melrolio.android.melrolio.util

interface RemoteConfigUpdater {

    fun refresh()

}
