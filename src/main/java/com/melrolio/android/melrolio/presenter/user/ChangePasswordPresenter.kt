/*
 * Declares the calls a change password screen makes: show rule status for typed text, and save a
 * user's new password.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.useredit.UserEventHandler as ChangePasswordView

interface ChangePasswordPresenter : MvpPresenter<ChangePasswordView> {

  fun savePassword(
    userId: String,
    password: String
  )

  fun showPasswordRules(password: String)

}
