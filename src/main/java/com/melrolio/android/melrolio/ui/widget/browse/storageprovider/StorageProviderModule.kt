/*
 * Registers the container presenter binding; the provider block builds a new presenter for each
 * lookup.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val storageContainerModule = DI.Module("Module") {
    bind<StorageContainerPresenter>() with provider { StorageContainerPresenterImpl(instance()) }
}
