/*
 * Gives a new RestrictionsChangedReceiver for each request, built with the container's logout
 * manager and settings store.
 */
package com.melrolio.android.melrolio.restrictions

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val restrictionsChangedReceiverModule = DI.Module("restrictionsChangedReceiverModule") {
    bind<RestrictionsChangedReceiver>() with provider { RestrictionsChangedReceiver(instance(), instance()) }
}
