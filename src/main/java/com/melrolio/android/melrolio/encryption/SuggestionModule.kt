/*
 * Binds SuggestionRepository to a SuggestionRepositoryImpl over the container's SuggestionAPI,
 * built anew on each request.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.SuggestionAPI
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val suggestionModule = DI.Module(name = "suggestionManagerModule") {

    bind<SuggestionRepository>() with provider {
        SuggestionRepositoryImpl(instance<SuggestionAPI>())
    }
}
