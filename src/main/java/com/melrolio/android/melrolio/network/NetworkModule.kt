/*
 * Gathers the network bindings into one module by importing nine smaller modules, and adds a
 * single binding of its own.
 */
package com.melrolio.android.melrolio.network

import com.melrolio.android.melrolio.api.apiBuilderModule
import com.melrolio.android.melrolio.api.authHeaderHelperModule
import com.melrolio.android.melrolio.api.httpClientModule
import com.melrolio.android.melrolio.api.interceptor.authenticationInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.dateTimeInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.unauthorizedInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.userAgentInterceptorModule
import com.melrolio.android.melrolio.api.jsonModule
import com.melrolio.android.melrolio.api.urlsModule
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * The HTTP layer under the Retrofit interfaces (api.apiModule): the URLs, the OkHttp clients and
 * their interceptors, Gson and the ApiBuilder; plus the one network setting no api module binds:
 * the base URL of the content hub's provider sign-in. StorageProviderManager signs in there with
 * the site's tenant and a password grant (auth/connect/token), which is the site's own sign-in
 * service, so it is the AUTH_0_URL.
 */
val networkModule = DI.Module("networkModule") {
    import(urlsModule)
    import(jsonModule)
    import(httpClientModule)
    import(apiBuilderModule)
    import(authHeaderHelperModule)
    import(authenticationInterceptorModule)
    import(dateTimeInterceptorModule)
    import(unauthorizedInterceptorModule)
    import(userAgentInterceptorModule)

    // HUB_PROVIDER_AUTH is a singleton, so it resolves the string tagged AUTH_0_URL once, on first
    // use, and keeps it. Both tags must be String bindings. A missing AUTH_0_URL binding surfaces
    // as an error only when HUB_PROVIDER_AUTH is first requested.
    bind<String>("HUB_PROVIDER_AUTH") with singleton { instance<String>("AUTH_0_URL") }
}
