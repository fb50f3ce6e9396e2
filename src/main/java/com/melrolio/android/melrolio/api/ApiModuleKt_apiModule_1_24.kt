package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.BindingDI
import org.kodein.di.instance

// Creates a DownloadAPI from a Retrofit instance built with the given tag.
internal object ApiModuleKt_apiModule_1_24
    : Function2<BindingDI<*>, String, DownloadAPI> {
    
    // Each call builds a new Retrofit for the tag, so every tag gets its own client rather than a
    // shared one.
    override fun invoke(receiver: BindingDI<*>, tag: String) =
        receiver.instance<ApiBuilder>().buildRetrofitWithTag(receiver.instance("POWER_DMS_API_URL"), tag).create(DownloadAPI::class.java)
}
