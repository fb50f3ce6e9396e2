/*
 * Binds one shared UserAgentInterceptorImpl as the UserAgentInterceptor, built with the
 * BuildConfigStore resolved from the container.
 */
package com.melrolio.android.melrolio.api.interceptor

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val userAgentInterceptorModule = DI.Module("userAgentInterceptorModule") {
    bind<UserAgentInterceptor>() with singleton { UserAgentInterceptorImpl(instance()) }
}
