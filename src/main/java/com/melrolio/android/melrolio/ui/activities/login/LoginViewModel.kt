/*
 * Gives the login screen its current state, errors and events as streams, along with the form
 * values and a callback for each user action.
 */
package com.melrolio.android.melrolio.ui.activities.login

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import io.reactivex.Observable

/**
 * What [LoginScreen] reads from and reports to its activity.
 */
interface LoginViewModel {
    fun getClientId(): String
    fun observeLoginState(): Observable<LoginState>
    fun observeLoginActions(): Observable<LoginError>
    fun observeLoginStateEvents(): Observable<LoginStateEvent>
    /**
     * The current values used to fill the form.
     */
    fun getFormData(): LoginFormData
    fun onForgotPassword()
    fun onForgotPasswordTapped()
    fun onSiteAgreementRejected()
    fun onSubmit()
    fun onSecondaryAction()
}
