/*
 * Kodein binding that creates DocumentRevisionPatchAPI from a Retrofit registered under the
 * nullable-retrofit tag, rather than the plain API URL tag that the document and revision bindings
 * use.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object DocumentRevisionPatchApiBinding : (NoArgBindingDI<Any>) -> DocumentRevisionPatchAPI {
    override fun invoke(receiver: NoArgBindingDI<Any>): DocumentRevisionPatchAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL_NULLABLE_RETROFIT").create(DocumentRevisionPatchAPI::class.java)
}
