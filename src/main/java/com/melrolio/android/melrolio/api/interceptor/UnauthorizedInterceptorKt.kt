/*
 * Binds one shared UnauthorizedInterceptorImpl as the UnauthorizedInterceptor, built with the
 * Context resolved from the container.
 */
package com.melrolio.android.melrolio.api.interceptor

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val unauthorizedInterceptorModule = DI.Module("unauthorizedInterceptorModule") {
    bind<UnauthorizedInterceptor>() with singleton { UnauthorizedInterceptorImpl(instance()) }
}
