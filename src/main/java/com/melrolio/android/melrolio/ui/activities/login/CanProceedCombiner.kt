/*
 * Decides whether the login button may be enabled. In EnterCredentials, both username and password
 * must be non-blank; in any other state, only the site key must be. For example, EnterSiteKey with
 * site key "abc" and an empty username gives true.
 */
package com.melrolio.android.melrolio.ui.activities.login

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.rxtext.TextChanged
import io.reactivex.functions.Function4

internal object CanProceedCombiner :
    Function4<LoginState, TextChanged.After, TextChanged.After, TextChanged.After, Boolean> {
  override fun apply(
      loginState: LoginState,
      siteKeyTextChangeEvent: TextChanged.After,
      usernameTextChangeEvent: TextChanged.After,
      passwordTextChangeEvent: TextChanged.After
  ) =
      loginState == LoginState.EnterCredentials
          && !usernameTextChangeEvent.text.isBlank()
          && !passwordTextChangeEvent.text.isBlank()
          || loginState != LoginState.EnterCredentials
          && !siteKeyTextChangeEvent.text.isBlank()
}
