package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.store.auth.authUserStoreModule
import com.melrolio.android.melrolio.store.auth.authenticationStoreModule
import com.melrolio.android.melrolio.store.auth.loginUserInfoStoreModule
import com.melrolio.android.melrolio.store.lockout.lockoutStoreModule
import org.kodein.di.DI.Module

/**
 * Aggregates every store module into one; Kodein rejects duplicate bindings, so each module must
 * bind distinct types or tags.
 */
val storeModule = Module(name = "storeModule") {
    import(authenticationStoreModule)
    import(authUserStoreModule)
    import(loginUserInfoStoreModule)
    import(buildConfigStoreModule)
    import(connectionSettingsStoreModule)
    import(encryptionStoreModule)
    import(lockoutStoreModule)
    import(networkConnectionStoreModule)
    import(siteStoreModule)
    import(userPrivilegeStoreModule)
}
