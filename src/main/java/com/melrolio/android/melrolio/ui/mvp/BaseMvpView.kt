/*
 * Base bottom navigation view that is also an MVP view with its own Kodein container, built at
 * construction from the closest container for its context with Context rebound. The presenter
 * follows window attachment, attachView on attach and refreshView on detach, both skipped while
 * isInEditMode, as in layout editor previews.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class BaseMvpView<V : MvpView, out P : MvpPresenter<V>>(context: Context,
                                                                 attr: AttributeSet?,
                                                                 defStyle: Int)
    : BottomNavigationView(context, attr, defStyle), DIAware, MvpView {

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein)
        bind<Context>(overrides = true) with provider { context }
        import(provideOverridingModule())
    }

    open fun provideOverridingModule() = DI.Module("empty") {}

    protected abstract val presenter: P

    /**
     * MvpView requires string lookups, and a View has no getString of its own, so these go through
     * its resources.
     */
    override fun getString(id: Int): String = resources.getString(id)
    override fun getString(id: Int, vararg args: Any?): String = resources.getString(id, *args)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) presenter.attachView(this as V)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) presenter.refreshView()
    }
}
