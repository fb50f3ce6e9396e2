/*
 * Kodein module binding DateTimeHeaderInterceptor as a singleton; its implementation needs no
 * dependencies, so one instance is created and reused.
 */
@file:JvmName("DateTimeHeaderInterceptorKt")

package com.melrolio.android.melrolio.api.interceptor

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

/**
 * Kodein module for creating instances of [DateTimeHeaderInterceptor]
 */
val dateTimeInterceptorModule = DI.Module("dateTimeInterceptorModule") {
    bind<DateTimeHeaderInterceptor>() with singleton { DateTimeHeaderInterceptorImpl() }
}
