package com.melrolio.android.melrolio.util

/**
 * Internal with no members, so nothing outside this module can refer to it.
 */
internal class NonInstantiable
