/*
 * Wires the application lifecycle pieces: exemption checks are gathered into a set, and
 * AuthLifecycleCallbacks is built from injected instances.
 */
@file:JvmName("LifecycleDiModuleHolder")

package com.melrolio.android.melrolio

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.inSet
import org.kodein.di.setBinding
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val module = DI.Module("applicationLifecycleModule") {
    // Collects every AuthExemptionCheck bound with inSet() into one set
    bind() from setBinding<AuthExemptionCheck>()

    // Added to the set that AuthLifecycleCallbacks receives.
    bind<AuthExemptionCheck>().inSet() with singleton { LoginActivityExemptionCheck() }

    bind<AuthLifecycleCallbacks>() with provider {
        // A provider builds a new instance on each request. The cache directory is resolved by
        // tag, and the other arguments by type in constructor order.
        AuthLifecycleCallbacks(
            instance("CACHE_DISK_FILE"),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance()
        )
    }
}
