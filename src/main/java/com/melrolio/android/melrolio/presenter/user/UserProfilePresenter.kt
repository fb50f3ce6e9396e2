/*
 * Presenter for UserDataView whose createView result is a JDK dynamic proxy implementing
 * UserDataView, built with that interface's class loader, with every method call on it passed to
 * NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.useredit.UserDataView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class UserProfilePresenter: BasePresenter<UserDataView>(), UserProfileContract {
    // Placeholder view backed by a dynamic proxy
    override fun createView(): UserDataView = Proxy.newProxyInstance(
        UserDataView::class.java.classLoader,
        arrayOf(UserDataView::class.java),
        NoopInvocationHandler
    ) as UserDataView
}
