/*
 * Presenter for a single licence-value row; it has no behaviour of its own and only supplies the
 * view that BasePresenter uses.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

/**
 * Default implementation of [LicenseValuePresenter]
 */
internal class LicenseValuePresenterImpl : BasePresenter<LicenseValueView>(), LicenseValuePresenter {
    /**
     * Builds a dynamic proxy of LicenseValueView with calls routed to NoopInvocationHandler.
     */
    override fun createView(): LicenseValueView = Proxy.newProxyInstance(LicenseValueView::class.java.classLoader,
            arrayOf<Class<*>>(LicenseValueView::class.java), NoopInvocationHandler) as LicenseValueView
}
