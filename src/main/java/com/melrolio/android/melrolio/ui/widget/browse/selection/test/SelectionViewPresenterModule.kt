/*
 * Kodein module that imports testFunctionalityProviderModule and supplies a new
 * TestSelectionPresenterImpl, built from one container-resolved dependency, for every
 * TestSelectionPresenter request.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val module = DI.Module("testSelectionViewPresenterModule") {
    import(testFunctionalityProviderModule)
    bind<TestSelectionPresenter>() with provider {
        TestSelectionPresenterImpl(
            instance()
        )
    }
}
