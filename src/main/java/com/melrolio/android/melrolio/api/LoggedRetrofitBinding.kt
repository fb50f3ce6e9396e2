/*
 * Builds a Retrofit for the container: it resolves ApiBuilder, then resolves the base URL string
 * tagged as the API URL, and passes that string to buildLoggedRetrofit on the builder.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeToken
import org.kodein.type.generic
import org.kodein.type.typeToken
import retrofit2.Retrofit

internal object LoggedRetrofitBinding : (NoArgBindingDI<Any>) -> Retrofit {
    override fun invoke(receiver: NoArgBindingDI<Any>): Retrofit =
            with(receiver.directDI.Instance(generic<ApiBuilder>())) {
                buildLoggedRetrofit(receiver.directDI.Instance(generic<String>(), "POWER_DMS_API_URL"))
            }

}
