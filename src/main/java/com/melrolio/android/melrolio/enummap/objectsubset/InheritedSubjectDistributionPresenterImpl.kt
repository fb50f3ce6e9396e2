/*
 * Presenter for the inherited-subject distribution view that holds no dependencies or state and
 * only supplies a default view.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.distribution.subject.InheritedSubjectDistributionContract as InheritedSubjectDistributionLayoutView
import java.lang.reflect.Proxy

internal class InheritedSubjectDistributionPresenterImpl : BasePresenter<InheritedSubjectDistributionLayoutView>(),
    InheritedSubjectDistributionPresenter {
    /**
     * Returns a reflective proxy of the view contract, and NoopInvocationHandler receives each
     * call made on it.
     */
    override fun createView(): InheritedSubjectDistributionLayoutView = Proxy.newProxyInstance(
        InheritedSubjectDistributionLayoutView::class.java.classLoader,
        arrayOf(InheritedSubjectDistributionLayoutView::class.java),
        NoopInvocationHandler
    ) as InheritedSubjectDistributionLayoutView
}
