/*
 * Kodein binding that creates UserAPI from the Retrofit registered under the nullable-retrofit
 * tag, giving a second source of UserAPI alongside UserApiBinding, which uses the API URL tag.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object UserApiNullableBinding : (NoArgBindingDI<Any>) -> UserAPI {
    override fun invoke(receiver: NoArgBindingDI<Any>): UserAPI =
        receiver.directDI.Instance(
            generic<Retrofit>(),
            "POWER_DMS_API_URL_NULLABLE_RETROFIT"
        ).create(UserAPI::class.java)
}
