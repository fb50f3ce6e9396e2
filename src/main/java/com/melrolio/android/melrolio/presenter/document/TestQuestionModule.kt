/*
 * Registers the test question presenter as a Kodein singleton. Every request for
 * TestQuestionPresenter gets the same TestQuestionPresenterImpl, built once from four injected
 * dependencies.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val testQuestionPresenterModule = DI.Module("testQuestionPresenterModule") {
  bind<TestQuestionPresenter>() with singleton {
    TestQuestionPresenterImpl(
      testManager = instance(),
      answerEventBus = instance(),
      answerSubmissionManager = instance(),
      analyticsTest = instance()
    )
  }
}
