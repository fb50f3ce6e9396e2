/*
 * Kodein binding that builds TaskAPI from the Retrofit tagged with the API URL.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object TaskApiBinding : (NoArgBindingDI<Any>) -> TaskAPI {
    /**
     * The explicit type argument matches generic<Retrofit>() and changes nothing about the lookup.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): TaskAPI =
            receiver.directDI.Instance<Retrofit>(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(TaskAPI::class.java)
}
