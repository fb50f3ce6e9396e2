package com.melrolio.android.melrolio.ui.mvp

/**
 * Another name for [MvpLayout]: a layout with its own DI container and presenter.
 */
typealias MvpViewLayout<V, P> = MvpLayout<V, P>
