package com.melrolio.android.melrolio.ui.activities.login

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.rxtext.TextChangeEvent
import io.reactivex.functions.Function4

/**
 * In EnterCredentials both username and password must be non-blank; in every other state only the
 * site key must be non-blank.
 */
internal object CanProceedCombiner :
    Function4<LoginState, TextChangeEvent.AfterTextChanged, TextChangeEvent.AfterTextChanged, TextChangeEvent.AfterTextChanged, Boolean> {
  override fun apply(
      loginState: LoginState,
      siteKeyTextChangeEvent: TextChangeEvent.AfterTextChanged,
      usernameTextChangeEvent: TextChangeEvent.AfterTextChanged,
      passwordTextChangeEvent: TextChangeEvent.AfterTextChanged
  ) =
      loginState == LoginState.EnterCredentials
          && !usernameTextChangeEvent.text.isBlank()
          && !passwordTextChangeEvent.text.isBlank()
          || loginState != LoginState.EnterCredentials
          && !siteKeyTextChangeEvent.text.isBlank()
}
