/*
 * Kodein binding that creates SiteAPI from the Retrofit bound under the API URL tag, the same one
 * the document bindings use.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

internal object SiteApiBinding : (NoArgBindingDI<Any>) -> SiteAPI {
    override fun invoke(receiver: NoArgBindingDI<Any>): SiteAPI =
        receiver.directDI.Instance(generic<Retrofit>(), "POWER_DMS_API_URL").create(SiteAPI::class.java)
}
