/*
 * Implements GradedTestPresenter by reading the current test from the injected
 * TestSubmissionRepository and supplying a reflective proxy view through createView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.presentation.browse.RetryableView as GradedTestView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class GradedTestPresenterImpl(private val testManager: TestSubmissionRepository,
                              private val analyticsTest: AnalyticsTest) : BasePresenter<GradedTestView>(), GradedTestPresenter {
    override fun trackTestStart() = analyticsTest.onTestFinished()

    /**
     * Read anew on each access; throws NullPointerException while the repository holds no test, so
     * callers need a test loaded first.
     */
    override val test
        get() = testManager.test!!

    /**
     * Builds a dynamic proxy of the view interface whose every method call goes to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(GradedTestView::class.java.classLoader, arrayOf(GradedTestView::class.java), NoopInvocationHandler) as GradedTestView
}
