/*
 * Creates AuthenticationAPI from the shared "POWER_DMS_API_URL" Retrofit, while a separate binding
 * builds one through buildRetrofitWithClientAuth instead.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_7
    : Function1<NoArgBindingDI<*>, AuthenticationAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(AuthenticationAPI::class.java)
}
