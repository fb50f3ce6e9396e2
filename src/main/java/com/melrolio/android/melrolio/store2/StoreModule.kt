/*
 * Gathers every store binding into one Kodein module, so the app imports storeModule alone; the
 * first three modules come from factory functions.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.store.getAuthUserStoreModule
import com.melrolio.android.melrolio.store.getAuthenticationStoreModule
import com.melrolio.android.melrolio.store.getLoginUserInfoStoreModule
import com.melrolio.android.melrolio.o.lockout.module as lockoutStoreModule
import org.kodein.di.DI.Module

/**
 * Kodein rejects a type bound twice unless overriding is allowed, so each bound type must come
 * from only one of these imports.
 */
val storeModule = Module(name = "storeModule") {
    import(getAuthenticationStoreModule())
    import(getAuthUserStoreModule())
    import(getLoginUserInfoStoreModule())
    import(buildConfigStoreModule)
    import(connectionSettingsStoreModule)
    import(encryptionStoreModule)
    import(lockoutStoreModule)
    import(networkConnectionStoreModule)
    import(siteStoreModule)
    import(userPrivilegeStoreModule)
}
