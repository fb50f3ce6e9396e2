/*
 * Supplies a Kodein module whose presenter does nothing but expose the injected user event bus and
 * build its own proxy view.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.useredit.UserCallbacks as EditUserContactView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.lang.reflect.Proxy

val editUserContactModule = DI.Module("editUserContactModule") {
  bind<EditUserContactPresenter>() with provider {
    // The bus is resolved by type without a tag, while each retrieval makes a new presenter around
    // it.
    EditUserContactPresenterImpl(instance())
  }
}

private class EditUserContactPresenterImpl(
  override val editUserBus: BehaviorEventBus<User>
) : BasePresenter<EditUserContactView>(), EditUserContactPresenter {

  /**
   * The view this presenter creates for itself is a dynamic proxy whose every call goes to
   * NoopInvocationHandler.
   */
  override fun createView(): EditUserContactView = Proxy.newProxyInstance(
      EditUserContactView::class.java.classLoader,
      arrayOf(EditUserContactView::class.java),
      NoopInvocationHandler
  ) as EditUserContactView

}

/**
 * The name the contact tab reads its module by.
 */
object EditUserContactModule {
  fun getModule() = editUserContactModule
}
