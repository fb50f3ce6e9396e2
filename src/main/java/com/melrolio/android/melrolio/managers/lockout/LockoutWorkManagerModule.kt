/*
 * Binds LockoutScheduler to the WorkManager implementation, building a new one per lookup from an
 * injected Context.
 */
package com.melrolio.android.melrolio.managers.lockout

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val lockoutWorkManagerModule = DI.Module("lockoutWorkManagerModule") {
    bind<LockoutScheduler>() with provider {
        WorkManagerLockoutScheduler(instance())
    }
}
