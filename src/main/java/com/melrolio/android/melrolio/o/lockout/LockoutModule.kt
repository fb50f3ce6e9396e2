/*
 * Registers a single shared LockoutStore as the MutableValueStore for DatedAppLockout, with both
 * constructor arguments resolved from the container.
 */
package com.melrolio.android.melrolio.o.lockout

import com.melrolio.android.melrolio.models.lockout.DatedAppLockout
import com.melrolio.android.melrolio.store2.MutableValueStore
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val module = DI.Module(name = "lockoutStoreModule") {
    bind<MutableValueStore<DatedAppLockout>>() with singleton {
        LockoutStore(instance(), instance())
    }
}
