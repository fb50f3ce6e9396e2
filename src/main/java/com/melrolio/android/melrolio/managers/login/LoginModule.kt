/*
 * Collects the login feature's Kodein bindings into one module: the login manager, the top-level
 * login state machine, and one state machine module for each hierarchical sub-flow.
 */
package com.melrolio.android.melrolio.managers.login

import com.melrolio.android.melrolio.managers.login.hierarchical.authBiometricsStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.getEnableBiometricsStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.enterCredentialsStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.enterSiteKeyStateMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.validatingRefreshTokenMachineModule
import com.melrolio.android.melrolio.managers.login.hierarchical.validatingLockoutStateMachineModule

import org.kodein.di.DI

val loginModule = DI.Module(name = "loginModule") {
    import(loginManagerModule)
    import(loginStateMachineModule)
    import(authBiometricsStateMachineModule)
    import(enterCredentialsStateMachineModule)
    import(enterSiteKeyStateMachineModule)
    import(getEnableBiometricsStateMachineModule())
    import(validatingLockoutStateMachineModule)
    import(validatingRefreshTokenMachineModule)
}
