/*
 * Kodein binding that supplies TagAPI: it resolves the tagged Retrofit through directDI, and that
 * Retrofit's create call builds the service proxy.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object TagApiBinding : (NoArgBindingDI<Any>) -> TagAPI {
    override fun invoke(receiver: NoArgBindingDI<Any>): TagAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(TagAPI::class.java)
}
