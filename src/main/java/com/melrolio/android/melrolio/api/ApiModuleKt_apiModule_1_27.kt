package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

// AuthenticationAPI backed by a Retrofit instance that uses client authentication.
internal object ApiModuleKt_apiModule_1_27
    : Function1<NoArgBindingDI<*>, AuthenticationAPI> {
    
    // Client authentication is applied here, unlike the other AuthenticationAPI binding, which
    // uses the shared Retrofit.
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<ApiBuilder>().buildRetrofitWithClientAuth(receiver.instance("POWER_DMS_API_URL")).create(AuthenticationAPI::class.java)
}
