/*
 * Presenter for the browse toolbar. createView builds a java.lang.reflect proxy that implements
 * BrowseToolbarView and sends every call to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.search

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class BrowseToolbarPresenterImpl : BasePresenter<BrowseToolbarView>(), BrowseToolbarPresenter {

    override fun createView(): BrowseToolbarView =
        Proxy.newProxyInstance(
            BrowseToolbarView::class.java.classLoader,
            arrayOf(BrowseToolbarView::class.java),
            NoopInvocationHandler
        ) as BrowseToolbarView
}
