package com.melrolio.android.melrolio.util

import android.content.res.TypedArray

/**
 * The TypedArray must not be used after this returns, because it is recycled on both normal return
 * and exception.
 */
inline fun <T> TypedArray.use(func: (TypedArray) -> T): T {
    try {
        return func(this)
    } finally {
        recycle()
    }
}
