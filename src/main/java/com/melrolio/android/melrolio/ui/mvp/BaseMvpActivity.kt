/*
 * Base activity that gives each screen its own Kodein container and ties a presenter to the
 * activity lifecycle: the presenter receives the activity as its view in onCreate, and refreshView
 * is called on it in onDestroy.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class BaseMvpActivity<V : MvpView, out P : MvpPresenter<V>> : AppCompatActivity(), DIAware {

    private val _context: Context
        get() = this

    private val _parentKodein by closestDI()
    // Built on first use: the application context the parent comes from exists only once the
    // activity is attached.
    override val di: DI = DI.lazy {
        extend(_parentKodein)
        // Replaces the Context binding inherited from the parent with this activity.
        bind<Context>(overrides = true) with provider { _context }
        import(provideOverridingModule())
    }

    open fun provideOverridingModule() = DI.Module("empty") {}

    abstract val presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subclass must itself implement V.
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.refreshView()
    }
}
