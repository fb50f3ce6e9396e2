/*
 * Presenter for a single licence-type row; it has no behaviour of its own and only supplies the
 * view that BasePresenter uses.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

/**
 * Default implementation of [LicenseTypePresenter]
 */
internal class LicenseTypePresenterImpl : BasePresenter<LicenseTypeView>(), LicenseTypePresenter {
    /**
     * Builds a dynamic proxy of LicenseTypeView with calls routed to NoopInvocationHandler.
     */
    override fun createView(): LicenseTypeView = Proxy.newProxyInstance(LicenseTypeView::class.java.classLoader,
            arrayOf<Class<*>>(LicenseTypeView::class.java), NoopInvocationHandler) as LicenseTypeView
}
