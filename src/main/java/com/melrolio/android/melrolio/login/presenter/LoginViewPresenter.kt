/*
 * Declares the presenter contract for SigningView, which receives the view's credentials together
 * with a usePassword flag.
 */
package com.melrolio.android.melrolio.login.presenter

import com.melrolio.android.melrolio.ui.credentials.SigningView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

/**
 * Presenter for [SigningView].
 */
interface LoginViewPresenter : MvpPresenter<SigningView>{
    fun onStateChanged(credentials: SigningView.Credentials, usePassword: Boolean)
}
