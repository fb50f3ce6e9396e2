package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

/** The row Presenter class for [GroupViewHolder]. */
class GroupRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>)
    : BasePresenter<GroupRowView>(), ObjectRowPresenter {

    /** @inheritDoc */
    override fun createView() = Proxy.newProxyInstance(
        GroupRowView::class.java.classLoader, arrayOf(GroupRowView::class.java), NoopInvocationHandler
    ) as GroupRowView

    /** @inheritDoc */
    override fun onObjectClick(group: ICCMPObject, position: Int)
        = browseEventBus.post(BrowseAction.GroupSelected(requireView().browseContext, position, group))
}
