/*
 * Registers a Kodein binding so each request for BrowseFolderOverflowContract builds a fresh
 * BrowseStorageProviderOverflowPresenterImpl.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val browseStorageProviderOverflowPresenterModule = DI.Module("browseStorageProviderOverflowPresenterModule") {
    bind<BrowseFolderOverflowContract>() with provider { BrowseStorageProviderOverflowPresenterImpl() }
}
