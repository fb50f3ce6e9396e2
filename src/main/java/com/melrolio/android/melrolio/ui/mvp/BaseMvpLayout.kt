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
 * Like [MvpLayout], but the presenter is a property and the view's bindings come from
 * [createDiModule] (by default [getPresenterModule]).
 */
abstract class BaseMvpLayout<V : MvpView, P : MvpPresenter<V>>(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
        ConstraintLayout(context, attributeSet, defStyleAttr), DIAware, MvpView {

    protected abstract val presenter: P

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein, false)
        bind<Context>(overrides = true) with provider { context }
        import(createDiModule)
    }

    /**
     * The presenter's module; the default adds no bindings.
     */
    open fun getPresenterModule(): DI.Module = DI.Module("empty") {}

    open val createDiModule: DI.Module
        get() = getPresenterModule()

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
