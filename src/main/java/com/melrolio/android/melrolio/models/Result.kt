/*
 * Wraps an outcome as either returned data, possibly null, or a thrown error.
 */
package com.melrolio.android.melrolio.models

sealed class Result{
    data class Success<out T>(val returnedData: T?): Result()
    data class Error(val e: Throwable): Result()
}
