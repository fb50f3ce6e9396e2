/*
 * Resolves the Retrofit tagged "POWER_DMS_API_URL" and asks it to create the FavoriteAPI
 * implementation, which takes its configuration from that binding.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_8
    : Function1<NoArgBindingDI<*>, FavoriteAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(FavoriteAPI::class.java)
}
