/*
 * Holds the view a presenter talks to: attachView stores the live view, refreshView swaps in the
 * createView result, and requireView and the string helpers read whichever is current, throwing
 * UninitializedPropertyAccessException before either call.
 */
package com.melrolio.android.melrolio.ui.mvp

abstract class BasePresenter<T: MvpView> : MvpPresenter<T> {

    @Suppress("MemberVisibilityCanBePrivate")
    protected lateinit var view: T

    override fun refreshView() {
        view = createView()
    }

    override fun attachView(view: T) {
        this.view = view
    }

    /**
     * Goes through the current view, which after refreshView is the createView() result.
     */
    protected fun getString(res: Int): String {
        return view.getString(res)
    }

    protected fun getString(res: Int, vararg args: Any?): String {
        return view.getString(res, *args)
    }

    protected fun requireView(): T {
        return view
    }
}
