/*
 * Kodein binding that resolves the Retrofit tagged with the API URL and creates a TestAPI proxy
 * from it.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object TestApiBinding : (NoArgBindingDI<Any>) -> TestAPI {
    /**
     * Each call performs a fresh create on the resolved Retrofit.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): TestAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(TestAPI::class.java)
}
