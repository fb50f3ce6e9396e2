/*
 * Presenter for title rows with no behaviour beyond its base class. Its only override supplies a
 * dynamic Proxy for TitleRowView, and every call on that proxy goes to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class TitleRowPresenterImpl : BasePresenter<TitleRowView>(), TitleRowPresenter {
    override fun createView(): TitleRowView = Proxy.newProxyInstance(
        TitleRowView::class.java.classLoader,
        arrayOf<Class<*>>(TitleRowView::class.java),
        NoopInvocationHandler
    ) as TitleRowView
}
