/*
 * Maps stack names to NavigationProvider instances created on first lookup. Reset runs every
 * stack's reset and then empties the map, and change requests are sent to every registered stack.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Simple registry which fills on-demand and manages provider lifecycles.
 * */
internal class ProviderRegistry(

private val providerMap: MutableMap<String, NavigationProvider> = createStore()
) {

  fun reset(): MutableMap<String, NavigationProvider> {
    providerMap.forEach {
      // resetStack's work runs on subscribe when no scheduler is given, so each stack is emptied
      // before the map is cleared.
      it.value.resetStack().subscribe()
    }
    providerMap.clear()
    return providerMap
  }

  fun providerFor(providerName: String): NavigationProvider {
    // Repeated lookups of the same name return the same instance until reset.
    return providerMap.getOrPut(providerName)
    {
      NavigationProvider(providerName)
    }
  }

  fun <T : Any> requestAll(requests: List<ChangeRequest<T>>): Completable {
    return Observable
        .fromCallable {
          // The values are read at subscribe time, so stacks added after the call but before
          // subscription are included.
          providerMap.values
        }
        .flatMap {
          Observable.fromIterable(it)
        }
        .flatMapCompletable {
          it.applyChangeRequests(requests)
        }
  }
}
