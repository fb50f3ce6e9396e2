/*
 * Supplies a Kodein module building the change password presenter, which checks a password against
 * four criteria, shows their state while typing and, when all pass, sends it to the user
 * repository. The view hears Saving first, then Saved or ErrorSaving, and refreshView disposes a
 * pending request.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.user.UserRepository as UserManager
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.useredit.UserEventHandler as ChangePasswordView
import com.melrolio.android.melrolio.useredit.UserEditState as ChangePasswordViewEvent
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

  private val disposables = io.reactivex.disposables.CompositeDisposable()

  /**
   * Builds a fresh list of the four criteria on every call, in this order, so showPasswordRules
   * and savePassword judge the same input the same way.
   */
  private fun buildRules(password: String): List<PasswordCriterion> = listOf(
      PasswordCriterion.PasswordLength(password),
      PasswordCriterion.AtLeastOneNumber(password),
      PasswordCriterion.AtLeastOneSymbol(password),
      PasswordCriterion.UpperAndLowerCase(password)
  )

  /**
   * Returns the Disposable from subscribe so savePassword can hold it for cancelling; a failure is
   * not logged, only reported as ErrorSaving.
   */
  private fun submitPasswordChange(
    userId: String,
    newPassword: String
  ) = userManager.updateUserPassword(userId, newPassword)
      .subscribe(
          { requireView().handleEvent(ChangePasswordViewEvent.Saved) },
          { requireView().handleEvent(ChangePasswordViewEvent.ErrorSaving) }
      )

  override fun refreshView() {
    super.refreshView()
    disposables.clear()
  }

  // Saves only when every password rule is met
  override fun savePassword(
    userId: String,
    password: String
  ) {
    // all stops at the first criterion that reports invalid; if any fails, nothing is sent, not
    // even an event, so the view keeps the rule list from showPasswordRules.
    if (buildRules(password).all { it.isValid() }) {
      requireView().handleEvent(ChangePasswordViewEvent.Saving)
      disposables.add(submitPasswordChange(userId, password))
    }
  }

  override fun showPasswordRules(password: String) {
    requireView().handleEvent(
        ChangePasswordViewEvent.EnteringPassword(buildRules(password))
    )
  }

  override fun createView(): ChangePasswordView = Proxy.newProxyInstance(
      ChangePasswordView::class.java.classLoader,
      arrayOf(ChangePasswordView::class.java),
      NoopInvocationHandler
  ) as ChangePasswordView

}

/**
 * The name the change password activity reads its module by.
 */
object ChangePasswordModule {
  val module = changePasswordModule
}
