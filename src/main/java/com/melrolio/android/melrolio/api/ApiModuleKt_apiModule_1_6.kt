/*
 * Creates Auth0EventAPI from the "POWER_DMS_API_URL" Retrofit, not the "AUTH_0_URL" one that
 * Auth0API uses, like most services here.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_6
    : Function1<NoArgBindingDI<*>, Auth0EventAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(Auth0EventAPI::class.java)
}
