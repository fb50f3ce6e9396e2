/*
 * Provides two Gson singletons through Kodein that are built the same way and differ only in
 * whether null fields are written. Kodein builds each one once, on first request.
 */
package com.melrolio.android.melrolio.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melrolio.android.melrolio.models.app.generated.Stag
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

/**
 * This constant is also the Kodein tag for the null-writing Gson, so injecting with it returns
 * that instance.
 */
const val JSON_NULL_SERIALIZED = "JSON_NULL_SERIALIZED"
private const val GSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

val jsonModule =
    DI.Module("jsonModule") {
        bind<Gson>() with singleton {
            val builder = GsonBuilder()
            // Dates use this pattern, which has no time zone or milliseconds part.
            builder.setDateFormat(GSON_DATE_FORMAT)
            builder.disableHtmlEscaping()
            // Registers the Stag adapter factories from both generated packages so their models
            // use the generated type adapters.
            builder.registerTypeAdapterFactory(Stag.Factory())
            builder.registerTypeAdapterFactory(com.melrolio.android.melrolio.models.generated.Stag.Factory())
            builder.create()
        }

        bind<Gson>(JSON_NULL_SERIALIZED) with singleton {
            val builder = GsonBuilder()
            builder.setDateFormat(GSON_DATE_FORMAT)
            builder.disableHtmlEscaping()
            builder.registerTypeAdapterFactory(Stag.Factory())
            builder.registerTypeAdapterFactory(com.melrolio.android.melrolio.models.generated.Stag.Factory())
            // This is the only difference from the untagged instance: fields holding null are
            // written as JSON null instead of being left out.
            builder.serializeNulls()
            builder.create()
        }
    }
