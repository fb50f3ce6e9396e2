/*
 * Fragment base that gives its presenter a lazily built Kodein container, which extends the
 * closest parent, rebinds Context and imports emptyContext. Once the view exists the fragment
 * attaches itself to the presenter as the view. When the view is destroyed the presenter calls
 * refreshView.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class MvpFragment<V : MvpView, P : MvpPresenter<V>> : Fragment(), DIAware {

    private val _parentKodein: DI by closestDI { requireContext() }

    override val di: DI = DI.lazy {
        extend(_parentKodein)
        bind<Context>(overrides = true) with provider { requireContext() }
        import(emptyContext)
    }

    open val emptyContext: DI.Module get() = DI.Module("empty") {

    }

    protected abstract val presenter: P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.refreshView()
    }
}
