/*
 * Null- and blank-aware checks; orIfBlank treats whitespace-only text as blank.
 */
package com.melrolio.android.melrolio.util

fun String?.isNotNullOrBlank() = !isNullOrBlank()
fun String.orIfBlank(other: String) = if (isBlank()) other else this
