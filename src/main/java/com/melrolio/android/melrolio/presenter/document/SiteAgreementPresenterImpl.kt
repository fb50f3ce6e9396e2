/*
 * Site agreement presenter that adds nothing to BasePresenter except createView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presentation.browse.SearchView as SiteAgreementView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class SiteAgreementPresenterImpl : BasePresenter<SiteAgreementView>(), SiteAgreementPresenter {
    /**
     * Builds a java.lang.reflect.Proxy for SearchView, loaded by that interface's class loader,
     * forwarding every call to NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(SiteAgreementView::class.java.classLoader, arrayOf(SiteAgreementView::class.java), NoopInvocationHandler) as SiteAgreementView
}
