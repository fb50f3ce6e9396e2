/*
 * Builds a Retrofit from the value tagged "POWER_DMS_URL", not the "POWER_DMS_API_URL" tag, by way
 * of ApiBuilder.buildLoggedRetrofit.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_4
    : Function1<NoArgBindingDI<*>, Retrofit> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<ApiBuilder>().buildLoggedRetrofit(receiver.instance("POWER_DMS_URL"))
}
