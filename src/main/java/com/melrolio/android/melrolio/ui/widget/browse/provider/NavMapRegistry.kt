/*
 * Keeps one ProviderRegistry per BrowseContext and forwards navigation changes to them.
 * getProvider creates a context's registry on first use, fetchProviders resets a single context,
 * and clear resets every registry before dropping them all. Every access to the map is wrapped in
 * synchronized on the map itself, so the steps stay atomic even though the map is already
 * synchronized.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import io.reactivex.Completable
import io.reactivex.Observable

class NavMapRegistry {

    private val navMaps: MutableMap<BrowseContext, ProviderRegistry> = createStore()

    /**
     * The reset runs only when the Completable is subscribed, and does nothing if the context has
     * no registry yet.
     */
    fun fetchProviders(browseContext: BrowseContext): Completable {
        return Completable.fromCallable {
            synchronized(navMaps) {
                navMaps[browseContext]?.reset()
            }
        }
    }

    fun clear() {
        synchronized(navMaps) {
            navMaps.values.forEach {
                it.reset()
            }
            navMaps.clear()
        }
    }

    fun getProvider(
        browseContext: BrowseContext,
        providerName: String
    ): NavigationProvider {
        // getOrPut runs under the lock, so two threads asking for the same new context get a
        // single shared registry.
        return synchronized(navMaps) {
            navMaps
                .getOrPut(browseContext) { ProviderRegistry() }
                .providerFor(providerName)
        }
    }

    fun <T : Any> navigateTo(request: ChangeRequest<T>): Completable {
        return navigateToAll(listOf(request))
    }

    fun <T : Any> navigateToAll(requests: List<ChangeRequest<T>>): Completable {
        // The registries are copied to a list under the lock, so requestAll runs outside it, and
        // registries added later miss these requests. The result fails if any registry's
        // Completable fails.
        return Observable.fromCallable {
            synchronized(navMaps) {
                navMaps.values.toList()
            }
        }
            .flatMap { Observable.fromIterable(it) }
            .flatMapCompletable {
                it.requestAll(requests)
            }
    }
}
