package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.managers.user.UserManager
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.view.user.ChangePasswordView
import com.melrolio.android.melrolio.ui.view.user.ChangePasswordViewEvent
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.lang.reflect.Proxy

val changePasswordModule = DI.Module("changePasswordModule") {
  bind<ChangePasswordPresenter>() with provider {
    ChangePasswordPresenterImpl(instance())
  }
}

private class ChangePasswordPresenterImpl(
  private val userManager: UserManager
) : BasePresenter<ChangePasswordView>(), ChangePasswordPresenter {

  private val disposables = j.a.e0.a()

  /**
   * Rules are rebuilt from the current text on each call, so the result always matches what was
   * typed.
   */
  private fun buildRules(password: String): List<PasswordRule> = listOf(
      PasswordRule.MinLength(password),
      PasswordRule.UpperCase(password),
      PasswordRule.LowerCase(password),
      PasswordRule.Digit(password)
  )

  private fun submitPasswordChange(
    userId: String,
    newPassword: String
  ) = userManager.saveUserPassword(userId, newPassword)
      .D(
          { requireView().handleEvent(ChangePasswordViewEvent.Saved) },
          { requireView().handleEvent(ChangePasswordViewEvent.ErrorSaving) }
      )

  /**
   * Unlike the group presenter, pending saves are cleared after the base refresh runs.
   */
  override fun refreshView() {
    super.refreshView()
    disposables.e()
  }

  // Saves only when every password rule is met
  override fun savePassword(
    userId: String,
    password: String
  ) {
    // An invalid password is ignored silently; showPasswordRules is what tells the user which
    // rules fail.
    if (buildRules(password).all { it.isValid() }) {
      // Saving goes out before the request starts so the view can show progress until Saved or
      // ErrorSaving.
      requireView().handleEvent(ChangePasswordViewEvent.Saving)
      disposables.b(submitPasswordChange(userId, password))
    }
  }

  override fun showPasswordRules(password: String) {
    requireView().handleEvent(
        ChangePasswordViewEvent.EnteringPassword(buildRules(password))
    )
  }

  override fun createNullView(): ChangePasswordView = Proxy.newProxyInstance(
      ChangePasswordView::class.java.classLoader,
      arrayOf(ChangePasswordView::class.java),
      NoopInvocationHandler
  ) as ChangePasswordView

}
