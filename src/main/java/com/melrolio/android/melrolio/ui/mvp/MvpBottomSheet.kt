/*
 * Bottom sheet base that lazily builds its own Kodein container, extending the closest parent
 * container, rebinding Context to this fragment's context and importing the subclass's diModule.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class MvpBottomSheet : BottomSheetDialogFragment(), DIAware {

    private val _parentKodein: DI by closestDI { requireContext() }

    override val di: DI = DI.lazy {
        extend(_parentKodein)
        // The provider calls requireContext on each lookup, so resolving Context while detached
        // throws IllegalStateException.
        bind<Context>(overrides = true) with provider { requireContext() }
        import(diModule)
    }

    open val diModule: DI.Module get() = DI.Module("empty") {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
