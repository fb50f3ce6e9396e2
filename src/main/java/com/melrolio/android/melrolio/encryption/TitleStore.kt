/*
 * Declares a String value source whose title callers can set.
 */
package com.melrolio.android.melrolio.encryption

interface TitleStore : ValueSource<String> {

    fun setTitle(title: String)
}
