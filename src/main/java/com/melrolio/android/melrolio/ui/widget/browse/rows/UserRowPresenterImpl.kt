/*
 * Presenter for user rows that turns each user click into a UserSelected action posted on the
 * browse event bus. Its own view is a dynamic proxy routed to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class UserRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<UserRowView>(), UserRowPresenter {

    override fun createView(): UserRowView = Proxy.newProxyInstance(
        UserRowView::class.java.classLoader,
        arrayOf(UserRowView::class.java),
        NoopInvocationHandler
    ) as UserRowView

    override fun onUserClick(user: ICCMPObject, i: Int) {
        // The attached view's browse context is read at click time and posted together with the
        // index and the user.
        browseEventBus.post(BrowseAction.UserSelected(requireView().browseContext, i, user))
    }
}
