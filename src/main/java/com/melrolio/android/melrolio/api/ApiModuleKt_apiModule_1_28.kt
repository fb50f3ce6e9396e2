/*
 * Looks up the Retrofit tagged "POWER_DMS_API_URL" in the Kodein container and lets Retrofit build
 * a ContentHubInvitationAPI proxy from its interface declaration.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_28
    : Function1<NoArgBindingDI<*>, ContentHubInvitationAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(ContentHubInvitationAPI::class.java)
}
