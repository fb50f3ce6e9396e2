package com.melrolio.android.melrolio.encryption

import android.content.Context
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Provides the bindings for finding out whether the device is secure or not.
 */
val keyguardManagerCompatModule = DI.Module("keyguardManagerCompatModule") {
    // As a singleton, the keyguard service lookup runs once per container.
    bind<DeviceSecurityChecker>() with singleton {
        val context: Context = instance()

        DeviceSecurityChecker(context)
    }
}
