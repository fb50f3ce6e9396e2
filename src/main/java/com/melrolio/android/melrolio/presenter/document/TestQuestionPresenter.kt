/*
 * Sets out what a test question screen asks of its presenter: showing a question by index,
 * recording progress, reacting to page changes and giving the current question. Answers arrive on
 * the exposed event bus.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.testtaking.TestQuestionView

interface TestQuestionPresenter : MvpPresenter<TestQuestionView> {

  val answerEventBus: EventBus<AnswerBody>

  fun showQuestion(
    questionNumber: Int,
    questionCount: Int
  )

  fun selectQuestion(questionId: Int)

  fun onPageSelected(
    pageNumber: Int,
    numberOfPages: Int
  )

  fun updatePageNavigation(
    position: Int,
    count: Int
  )

  fun getCurrentQuestion(): Question
}
