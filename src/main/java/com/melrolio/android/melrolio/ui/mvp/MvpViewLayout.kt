package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

/**
 * Like [MvpLayout], but the presenter is a property and the view's bindings come from [diModule].
 */
abstract class MvpViewLayout<V : MvpView, P : MvpPresenter<V>>(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
        ConstraintLayout(context, attributeSet, defStyleAttr), DIAware, MvpView {

    protected abstract val presenter: P

    /**
     * Bindings for this view, on top of the closest parent container; the default adds none.
     */
    open val diModule: DI.Module
        get() = DI.Module("empty") {}

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein, false)
        bind<Context>(overrides = true) with provider { context }
        import(diModule)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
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
