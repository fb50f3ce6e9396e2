/*
 * Hands a chosen security distribution filter to other listeners through the shared
 * SecurityDistributionEvent bus rather than acting on it here. The presenter keeps no state, and
 * its view ignores every call.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.SecurityDistributionEvent
import com.melrolio.android.melrolio.models.distributions.SecurityDistributionFilter
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentPresenter as SecurityDistributionFilterLayoutView
import java.lang.reflect.Proxy

/**
 * The bus is injected, so every subscriber on that same bus instance receives what this presenter
 * posts.
 */
class SecurityDistributionFilterPresenterImpl(
    private val securityDistributionEventBus: EventBus<SecurityDistributionEvent>
) : BasePresenter<SecurityDistributionFilterLayoutView>(), SecurityDistributionFilterPresenter {

    /**
     * Each call wraps the filter in one new SecurityDistributionFilterReturnedEvent. Applying the
     * same filter twice posts two events, since nothing is deduplicated.
     */
    override fun applyFilter(filter: SecurityDistributionFilter) {
        securityDistributionEventBus.post(SecurityDistributionEvent.SecurityDistributionFilterReturnedEvent(filter))
    }

    // Stand-in view whose calls do nothing
    override fun createView(): SecurityDistributionFilterLayoutView =
        Proxy.newProxyInstance(
            SecurityDistributionFilterLayoutView::class.java.classLoader,
            arrayOf(SecurityDistributionFilterLayoutView::class.java),
            NoopInvocationHandler
        ) as SecurityDistributionFilterLayoutView

}
