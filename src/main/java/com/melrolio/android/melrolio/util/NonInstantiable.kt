package com.melrolio.android.melrolio.util

/**
 * Private with no members, so nothing outside this file can refer to it.
 */
private class NonInstantiable
