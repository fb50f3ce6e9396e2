package com.melrolio.android.melrolio.managers.login

import com.melrolio.android.melrolio.managers.login.hierarchical.authBiometricsModule
import com.melrolio.android.melrolio.managers.login.hierarchical.enableBiometricsStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.enterCredentialsStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.enterSiteKeyStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.module as validatingRefreshTokenModule
import com.melrolio.android.melrolio.managers.login.hierarchical.validatingLockoutStateMachineModule

import org.kodein.di.DI

/**
 * Aggregates every login-related Kodein module so callers import one module; the hierarchical
 * sub-state-machine modules are pulled in alongside the top-level machine and manager.
 */
val loginModule = DI.Module(name = "loginModule") {
    import(loginManagerModule)
    import(loginStateMachineModule)
    import(authBiometricsModule)
    import(enterCredentialsStateMachineModule)
    import(enterSiteKeyStateMachineModule)
    import(enableBiometricsStateMachineModule)
    import(validatingLockoutStateMachineModule)
    import(validatingRefreshTokenModule)
}
