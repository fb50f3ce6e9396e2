/*
 * Binds NavMapRegistry as a singleton, so all injections share one registry, and provides its map
 * factory.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton
import java.util.Collections
import java.util.HashMap

val storeModule = DI.Module(name = "navigableDataProviderStoreModule", allowSilentOverride = false) {
    bind<NavMapRegistry>() with singleton { NavMapRegistry() }
}

fun <K, V> createStore(): MutableMap<K, V> = newSynchronizedMap()

private fun <K, V> newSynchronizedMap(): MutableMap<K, V> {
    // Single calls are locked, but iteration still needs an external synchronized block.
    return Collections.synchronizedMap(HashMap<K, V>())
}
