/*
 * Presenter contract: attachView takes the live view, while refreshView and createView supply a
 * replacement view.
 */
package com.melrolio.android.melrolio.ui.mvp

interface MvpPresenter<T : BaseView> {
    fun createView(): T
    fun refreshView()
    fun attachView(view: T)
}
