/*
 * Turns a selected security distribution into a DirectSubjectsChanged event on an event bus, where
 * subscribers such as ParentSubjectDistributionPresenterImpl can react to it. The class keeps no
 * state of its own. Its default view is a reflective proxy that routes every call to
 * NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DirectSubjectChangeEvent
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.distribution.subject.DirectSubjectDistributionContract as DirectSubjectDistributionLayoutView
import java.lang.reflect.Proxy

internal class DirectSubjectDistributionPresenterImpl(
    private val directSubjectChangeEventBus: EventBus<DirectSubjectChangeEvent>
) : BasePresenter<DirectSubjectDistributionLayoutView>(), DirectSubjectDistributionPresenter {
    override fun onSecurityDistributionSelected(securityDistribution: SecurityDistribution) {
        // The event carries the distribution object unchanged, and nothing is returned to the
        // caller.
        directSubjectChangeEventBus.post(DirectSubjectChangeEvent.DirectSubjectsChanged(securityDistribution))
    }

    /**
     * java.lang.reflect.Proxy implements the view interface at runtime, so this needs no concrete
     * view class.
     */
    override fun createView(): DirectSubjectDistributionLayoutView = Proxy.newProxyInstance(
        DirectSubjectDistributionLayoutView::class.java.classLoader,
        arrayOf(DirectSubjectDistributionLayoutView::class.java),
        NoopInvocationHandler
    ) as DirectSubjectDistributionLayoutView
}
