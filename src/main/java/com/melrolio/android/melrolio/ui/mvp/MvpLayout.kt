/*
 * A ConstraintLayout that serves as its presenter's view for as long as it is in a window:
 * onAttachedToWindow attaches it, onDetachedFromWindow calls refreshView, and the layout editor
 * preview does neither. It builds a DI container that extends the closest parent one and adds the
 * diModule bindings.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class MvpLayout<V : MvpView, P : MvpPresenter<V>>(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
        ConstraintLayout(context, attributeSet, defStyleAttr), DIAware, MvpView {

    protected abstract val presenter: P

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein, false)
        // The view's own context replaces the one inherited from the parent container
        bind<Context>(overrides = true) with provider { context }
        import(diModule)
    }

    /**
     * Subclasses override this to supply bindings; the default is an empty module.
     */
    open val diModule: DI.Module
        get() = DI.Module("empty") {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            @Suppress("UNCHECKED_CAST")
            presenter.attachView(this as V)
        }
    }

    /**
     * Runs after super and only outside the layout editor, so the preview never reaches the
     * presenter.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            presenter.refreshView()
        }
    }

    override fun getString(id: Int): String = resources.getString(id)

    override fun getString(id: Int, vararg args: Any?): String = resources.getString(id, *args)
}
