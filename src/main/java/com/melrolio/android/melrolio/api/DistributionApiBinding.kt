/*
 * Kodein no-argument binding that turns the container's tagged Retrofit instance into a
 * DistributionAPI implementation.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

@Suppress("unused")
internal object DistributionApiBinding : (NoArgBindingDI<Any>) -> DistributionAPI {
    /**
     * The lookup fails if no Retrofit is bound under this exact tag.
     */
    override fun invoke(receiver: NoArgBindingDI<Any>): DistributionAPI =
            receiver.directDI.Instance(generic<Retrofit>(),
                "POWER_DMS_API_URL").create(DistributionAPI::class.java)
}
