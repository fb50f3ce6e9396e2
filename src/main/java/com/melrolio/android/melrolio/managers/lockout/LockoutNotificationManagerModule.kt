/*
 * Registers the Kodein binding that supplies LockoutNotificationManager.
 */
package com.melrolio.android.melrolio.managers.lockout

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val lockoutNotificationManagerModule = DI.Module("lockoutNotificationManagerModule") {
    // The provider builds a new instance per lookup, and instance() resolves the store, Context
    // and NotificationManagerCompat in constructor order.
    bind<LockoutNotificationManager>() with provider {
        LockoutNotificationManager2(instance(), instance(), instance())
    }
}
