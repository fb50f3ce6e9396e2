/*
 * Creates the Auth0API service from the Retrofit tagged "AUTH_0_URL", the only binding here that
 * uses that tag.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_5
    : Function1<NoArgBindingDI<*>, Auth0API> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("AUTH_0_URL").create(Auth0API::class.java)
}
