/*
 * Declares the Kodein module that binds TestView to TestReviewPresenter, and an object that
 * returns that module.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionManager
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val testReviewModule = DI.Module("testReviewPresenterModule") {
    // singleton creates one presenter per container. Every lookup of TestView therefore gets the
    // same instance, along with its subscriptions and attached view.
    bind<TestView>() with singleton {
        TestReviewPresenter(
            testManager = instance<TestSubmissionRepository>(),
            answerSubmissionManager = instance<AnswerSubmissionManager>(),
            analyticsTest = instance<AnalyticsTest>()
        )
    }
}

/**
 * The form TestReviewActivity reads the module in.
 */
object TestReviewPresenterModule {
    fun getTestReviewModule() = testReviewModule
}
