/*
 * Resolves the Retrofit tagged "POWER_DMS_API_URL" from the container and has Retrofit generate
 * the StorageProviderAPI implementation when invoked.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_25
    : Function1<NoArgBindingDI<*>, StorageProviderAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(StorageProviderAPI::class.java)
}
