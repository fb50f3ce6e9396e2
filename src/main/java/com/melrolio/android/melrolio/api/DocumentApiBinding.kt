/*
 * Kodein no-argument binding that resolves the tagged Retrofit and has it generate a DocumentAPI
 * proxy.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object DocumentApiBinding : (NoArgBindingDI<Any>) -> DocumentAPI {
    /**
     * Both the Retrofit type and the tag must match a registered binding, or resolution throws.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): DocumentAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(DocumentAPI::class.java)
}
