/*
 * Kodein binding that resolves the Retrofit tagged with the API URL and creates a SecurityAPI
 * service from it.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object SecurityApiBinding : (NoArgBindingDI<Any>) -> SecurityAPI {
    /**
     * Resolution throws if the container holds no Retrofit under this tag.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): SecurityAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(SecurityAPI::class.java)
}
