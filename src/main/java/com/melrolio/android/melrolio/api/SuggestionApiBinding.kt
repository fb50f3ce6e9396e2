/*
 * Kodein binding that asks the container for the Retrofit tagged with the API URL and has it
 * generate a SuggestionAPI implementation on each invocation.
 */
package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import retrofit2.Retrofit

internal object SuggestionApiBinding : (NoArgBindingDI<Any>) -> SuggestionAPI {
    override fun invoke(receiver: NoArgBindingDI<Any>): SuggestionAPI = receiver.directDI.Instance(generic<Retrofit>(), "POWER_DMS_API_URL").create(SuggestionAPI::class.java)
}
