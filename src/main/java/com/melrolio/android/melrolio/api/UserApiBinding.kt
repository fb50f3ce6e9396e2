/*
 * Kodein binding that produces UserAPI from the Retrofit registered under the API URL tag.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object UserApiBinding : (NoArgBindingDI<Any>) -> UserAPI {
    /**
     * UserApiNullableBinding builds the same interface from a differently tagged Retrofit.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): UserAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(UserAPI::class.java)
}
