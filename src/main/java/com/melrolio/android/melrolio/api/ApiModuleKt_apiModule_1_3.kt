/*
 * Builds a Retrofit by fetching ApiBuilder and the instance tagged "POWER_DMS_API_URL", then
 * passing that value to buildLoggedAndNullableRetrofit.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_3
    : Function1<NoArgBindingDI<*>, Retrofit> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<ApiBuilder>().buildLoggedAndNullableRetrofit(receiver.instance("POWER_DMS_API_URL"))
}
