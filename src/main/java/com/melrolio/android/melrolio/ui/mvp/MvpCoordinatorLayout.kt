/*
 * A CoordinatorLayout that acts as its own presenter's view while it is in a window: it is
 * attached in onAttachedToWindow and refreshView runs in onDetachedFromWindow, neither in the
 * layout editor. Its DI container extends the closest parent one and adds diModule bindings.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class MvpCoordinatorLayout<V : MvpView, P : MvpPresenter<V>>(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
        CoordinatorLayout(context, attributeSet, defStyleAttr), DIAware, MvpView {

    protected abstract val presenter: P

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein, false)
        // The view's own context replaces the one inherited from the parent container
        bind<Context>(overrides = true) with provider { context }
        import(diModule)
    }

    /**
     * Override this to add bindings for this view's presenter; the default module is empty.
     */
    open val diModule: DI.Module
        get() = DI.Module("empty") {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipped in the layout editor preview; the cast to V is unchecked, so a subclass that
        // does not implement V fails only later, where the presenter uses it.
        if (!isInEditMode) {
            @Suppress("UNCHECKED_CAST")
            presenter.attachView(this as V)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            presenter.refreshView()
        }
    }

    override fun getString(id: Int): String = resources.getString(id)

    override fun getString(id: Int, vararg args: Any?): String = resources.getString(id, *args)
}
