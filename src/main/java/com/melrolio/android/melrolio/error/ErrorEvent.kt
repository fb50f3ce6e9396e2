/*
 * Carries an error's title, message and optional throwable cause, each of which can be omitted
 * when the event is built.
 */
package com.melrolio.android.melrolio.error

data class ErrorEvent(
    val errorTitle: String = "",
    val errorMessage: String = "",
    val throwable: Throwable? = null
)
