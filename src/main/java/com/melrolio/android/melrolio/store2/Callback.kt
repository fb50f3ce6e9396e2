/*
 * Declares a single-method listener that receives one result of type T.
 */
package com.melrolio.android.melrolio.store2

interface Callback<T> {
    fun onResult(result: T)
}
