/*
 * Views resolve string resources for presenters, optionally with format arguments.
 */
package com.melrolio.android.melrolio.ui.mvp

@Suppress("unused")
interface MvpView : BaseView {
    fun getString(res: Int) : String
    fun getString(res: Int, vararg args: Any?) : String
}
