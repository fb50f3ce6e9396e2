/*
 * Site key info presenter whose only member, createView, returns a reflective proxy of the view
 * type.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presenter.document.LockoutViewBinding as SiteKeyInfoView

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class SiteKeyInfoPresenterImpl : BasePresenter<SiteKeyInfoView>(), SiteKeyInfoPresenter {
    /**
     * Proxy.newProxyInstance needs LockoutViewBinding to be an interface, else it throws
     * IllegalArgumentException; each call on the result goes to NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(SiteKeyInfoView::class.java.classLoader,
            arrayOf(SiteKeyInfoView::class.java),
            NoopInvocationHandler) as SiteKeyInfoView
}
