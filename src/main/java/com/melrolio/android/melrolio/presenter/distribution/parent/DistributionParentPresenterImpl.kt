/*
 * Turns each tracking request from the distribution parent screen into exactly one call on an
 * injected analytics helper, with one helper per subject. It keeps no state of its own, and its
 * view is a proxy whose calls do nothing, so the tracking methods work without any real screen
 * attached.
 */
package com.melrolio.android.melrolio.presenter.distribution.parent

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent
import com.melrolio.android.melrolio.presenter.view.document.DistributionParentView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

/**
 * The group helper has the wider AnalyticsEvent type, while the other three are subject-specific
 * helpers. All four come from the DI module.
 */
class DistributionParentPresenterImpl(
    private val analyticsDocument: AnalyticsDocument,
    private val analyticsFolder: AnalyticsFolder,
    private val analyticsUser: AnalyticsUser,
    private val analyticsGroup: AnalyticsEvent
) : BasePresenter<DistributionParentView>(), DistributionParentPresenter {

    /**
     * Each track method forwards once and returns nothing, so calling it repeatedly records the
     * event repeatedly.
     */
    override fun trackDocument() {
        analyticsDocument.onSignatureCompleted()
    }

    override fun trackUser() {
        analyticsUser.trackViewSecurity()
    }

    override fun trackGroup() {
        analyticsGroup.viewGroupSecurity()
    }

    override fun trackFolder() {
        analyticsFolder.viewFolderDistribution()
    }

    // Stand-in view whose calls do nothing
    override fun createView(): DistributionParentView =
        Proxy.newProxyInstance(
            DistributionParentView::class.java.classLoader,
            arrayOf(DistributionParentView::class.java),
            NoopInvocationHandler
        ) as DistributionParentView
}
