/*
 * Kodein binding that produces LockoutAPI, imported from the lockout subpackage, from a Retrofit
 * resolved under a URL tag other than the API URL tag used by the document, task and user
 * bindings.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.api.lockout.LockoutAPI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object LockoutApiBinding : (NoArgBindingDI<Any>) -> LockoutAPI {
    override fun invoke(receiver: NoArgBindingDI<Any>): LockoutAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_URL").create(LockoutAPI::class.java)
}
