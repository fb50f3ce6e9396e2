package com.melrolio.android.melrolio.encryption

import j.a.q

/**
 * Exposes a stream of values; callers subscribe rather than read once.
 */
interface ValueSource<out T> {
    fun observe(): q<out T>
}
