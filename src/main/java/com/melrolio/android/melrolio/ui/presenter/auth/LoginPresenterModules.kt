package com.melrolio.android.melrolio.ui.presenter.auth

import com.melrolio.android.melrolio.login.presenter.loginPresenterModule
import org.kodein.di.DI

/**
 * The login screen's presenter bindings.
 */
fun getLoginPresenterModule(): DI.Module = loginPresenterModule
