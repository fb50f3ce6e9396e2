package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class PresenterDialogFragment<V : MvpView, P: MvpPresenter<V>> : DialogFragment(),DIAware {
    /**
     * requireContext throws if the fragment is not attached when the parent container is resolved,
     * so the container below is built lazily, on first use.
     */
    private val parentKodein by closestDI { requireContext() }
    override val di: DI = DI.lazy {
        extend(parentKodein,false)
        // The fragment's own context replaces the one inherited from the parent container
        bind<Context>(overrides = true) with provider { requireContext() }
        import(diModule)
    }

    /**
     * Override to add dialog-specific bindings. The default adds none.
     */
    open val diModule: DI.Module
        get() = DI.Module("emptyModule") {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is given the view only after it exists. The cast to V is unchecked.
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    protected abstract val presenter: P

    override fun onDestroyView() {
        // The presenter is called before super, while the fragment's view still exists.
        presenter.refreshView()
        super.onDestroyView()
    }
}
