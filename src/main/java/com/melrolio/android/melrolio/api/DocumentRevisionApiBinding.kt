/*
 * Supplies DocumentRevisionAPI to the Kodein container by resolving the tagged Retrofit and
 * creating the service interface from it.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object DocumentRevisionApiBinding : (NoArgBindingDI<Any>) -> DocumentRevisionAPI {
    /**
     * Retrofit.create returns a dynamic proxy that implements the interface's annotated methods.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): DocumentRevisionAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(DocumentRevisionAPI::class.java)
}
