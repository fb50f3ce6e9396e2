/*
 * Kodein module binding SelectionPresenter with a provider, so every lookup builds a new
 * CcmpObjectSelectionViewPresenterImpl from the registered NavMapRegistry.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val presenterModule = DI.Module(name = "selectionViewPresenterModule") {
    bind<SelectionPresenter>() with provider { CcmpObjectSelectionViewPresenterImpl(instance<NavMapRegistry>()) }
}
