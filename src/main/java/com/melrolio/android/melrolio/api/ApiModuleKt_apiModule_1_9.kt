/*
 * Produces FolderAPI by calling create on the Retrofit bound under "POWER_DMS_API_URL", so it uses
 * that Retrofit's converters and client.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit

internal object ApiModuleKt_apiModule_1_9
    : Function1<NoArgBindingDI<*>, FolderAPI> {
    
    override fun invoke(receiver: NoArgBindingDI<*>) =
        receiver.instance<Retrofit>("POWER_DMS_API_URL").create(FolderAPI::class.java)
}
