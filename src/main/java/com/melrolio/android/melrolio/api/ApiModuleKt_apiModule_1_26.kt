package com.melrolio.android.melrolio.api

import org.kodein.di.bindings.BindingDI
import org.kodein.di.instance

// Creates a StorageProviderDownloadAPI from a Retrofit instance built with the given tag.
internal object ApiModuleKt_apiModule_1_26
    : Function2<BindingDI<*>, String, StorageProviderDownloadAPI> {
    
    // The tag is passed to the builder, so each distinct tag yields a separately built Retrofit
    // and API proxy.
    override fun invoke(receiver: BindingDI<*>, tag: String) =
        receiver.instance<ApiBuilder>().buildRetrofitWithTag(receiver.instance("POWER_DMS_API_URL"), tag).create(StorageProviderDownloadAPI::class.java)
}
