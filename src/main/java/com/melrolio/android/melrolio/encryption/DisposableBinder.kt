package com.melrolio.android.melrolio.encryption

import io.reactivex.disposables.Disposable

/**
 * Describes a binding that can be disposed.
 */
internal interface DisposableBinder {

    /**
     * Starts the binding and returns the [Disposable] that ends it.
     */
    fun bind(): Disposable
}
