/*
 * Presenter for unsupported task rows, typed through the `ListRowPresenter` alias. Apart from
 * `createView`, it adds nothing of its own to `BasePresenter`.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.widget.browse.rows.ListRowPresenter as UnsupportedTaskRowPresenter

/** The Presenter for [UnsupportedTaskViewHolder]. */
class UnsupportedTaskPresenterImpl : BasePresenter<UnsupportedTaskRowView>(),
    UnsupportedTaskRowPresenter {

    /**
     * Returns a dynamic proxy implementing `UnsupportedTaskRowView`, so every call on it goes to
     * `NoopInvocationHandler`.
     */
    override fun createView(): UnsupportedTaskRowView = Proxy.newProxyInstance(
        UnsupportedTaskRowView::class.java.classLoader,
        arrayOf(UnsupportedTaskRowView::class.java),
        NoopInvocationHandler
    ) as UnsupportedTaskRowView
}
