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

/**
 * [use] with the TypedArray as the receiver of [func], so its getters are called directly.
 */
inline fun <T> TypedArray.useTypedArray(func: TypedArray.() -> T): T = use(func)
