/*
 * Kodein module that builds a new search repository around the injected API on each retrieval.
 */
package com.melrolio.android.melrolio.encryption

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val searchModule = DI.Module("searchManagerModule") {
    bind<SearchRepository>() with provider { SearchRepositoryImpl(instance()) }
}
