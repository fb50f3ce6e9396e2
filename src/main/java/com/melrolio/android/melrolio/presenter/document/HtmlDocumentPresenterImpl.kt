/*
 * HTML document presenter that adds nothing to BasePresenter beyond supplying a view through
 * createView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presentation.browse.DocumentLoaderView as HtmlDocumentView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class HtmlDocumentPresenterImpl : BasePresenter<HtmlDocumentView>(), HtmlDocumentPresenter {
    /**
     * Returns a reflective proxy of the view interface that routes each call to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(HtmlDocumentView::class.java.classLoader, arrayOf(HtmlDocumentView::class.java), NoopInvocationHandler) as HtmlDocumentView
}
