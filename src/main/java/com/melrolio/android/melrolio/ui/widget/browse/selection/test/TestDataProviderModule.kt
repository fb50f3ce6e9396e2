/*
 * Binds TestBrowseDataSource as a provider, so each lookup builds a new instance with an injected
 * SearchRepository.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val testDataProviderModule = DI.Module("testDataProviderModule") {
    bind<TestBrowseDataSource>() with provider { TestBrowseDataSource(instance()) }
}
