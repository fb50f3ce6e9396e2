/*
 * Resolves the "POWER_DMS_API_URL"-tagged Retrofit from the container and uses it to create the
 * GroupAPI service implementation.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_29
    : Function1<NoArgBindingDI<*>, GroupAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(GroupAPI::class.java)
}
