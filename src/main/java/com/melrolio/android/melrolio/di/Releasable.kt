/*
 * Contract for objects that have a release step, such as download controllers.
 */
package com.melrolio.android.melrolio.di

interface Releasable {
    fun release()
}
