/*
 * Drives a test question screen. showQuestion resolves the current question and parses its content
 * into asset ids and text, then fills the view and makes a type-specific view call. For the four
 * known question types it also subscribes once to the answer bus. After that, each posted answer
 * is submitted for the question shown most recently, and that question is written back into the
 * repository's submission.
 */
package com.melrolio.android.melrolio.presenter.document

import android.annotation.SuppressLint
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionManager
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.models.ccmp.test.question.QuestionType
import com.melrolio.android.melrolio.rxtext.util.FigureCaptionParser
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.testtaking.TestQuestionView
import java.lang.reflect.Proxy

internal class TestQuestionPresenterImpl constructor(
  private val testManager: TestSubmissionRepository,
  override val answerEventBus: EventBus<AnswerBody>,
  private val answerSubmissionManager: AnswerSubmissionManager,
  private val analyticsTest: AnalyticsTest
) : BasePresenter<TestQuestionView>(), TestQuestionPresenter {

  private lateinit var questionContent: FigureCaptionParser

  /**
   * This is the question that incoming answers are submitted for. It stays null until
   * observeAnswers first runs.
   */
  private var observedQuestion: Question? = null

  /**
   * Set to true once and never reset, so the bus gets at most one subscription for each presenter
   * instance.
   */
  private var observingAnswers = false

  override fun onPageSelected(pageNumber: Int, numberOfPages: Int) {
    // Example: pageNumber 4 with numberOfPages 5 takes the finish path; any other page ends the
    // test.
    val isLastPage = pageNumber + 1 == numberOfPages
    if (isLastPage) {
      showFinishButton()
    } else {
      endTest()
    }
  }

  override fun updatePageNavigation(position: Int, count: Int) {
    val isLastPage = position + 1 == count
    if (isLastPage) {
      requireView().refreshQuestion()
    } else {
      requireView().finishQuestion()
    }
  }

  private fun submitAnswer(question: Question, answer: AnswerBody) {
    // The !! operators throw if the repository has no test or no submission, before anything is
    // submitted.
    answerSubmissionManager.submitAnswer(
      testId = testManager.test!!.id,
      submissionId = testManager.submission!!.id,
      questionId = question.id,
      selectedAnswers = answer.selectedAnswerIds
    )
    updateSubmissionQuestions(question)
  }

  private fun getCurrentQuestionId(): String {
    return requireView().answerText
  }

  private fun endTest() {
    testManager.clearTest()
    analyticsTest.onTestPaused()
  }

  // Proxy view whose calls all go to the no-op handler
  override fun createView(): TestQuestionView {
    return Proxy.newProxyInstance(
      TestQuestionView::class.java.classLoader,
      arrayOf<Class<*>>(TestQuestionView::class.java),
      NoopInvocationHandler
    ) as TestQuestionView
  }

  override fun getCurrentQuestion(): Question {
    // The question is looked up by matching its id to the view's answerText. A missing submission
    // or question list throws Exception, and finding no match throws NoSuchElementException.
    return if (requireView().hasAnswer()) {
      val submission = testManager.submission ?: throw Exception("Missing submission")
      val questions = submission.questions ?: throw Exception("Missing submission")
      questions.first { it.id == getCurrentQuestionId() }
    } else {
      requireView().currentQuestion
    }
  }

  override fun selectQuestion(questionId: Int) {
    testManager.setProgress(questionId)
  }

  override fun showQuestion(questionNumber: Int, questionCount: Int) {
    // questionNumber is zero-based, so index 0 of 10 passes the format arguments 1 and 10.
    val title = getString(
      R.string.test_question_number,
      questionNumber + 1,
      questionCount
    )
    questionContent = FigureCaptionParser(getCurrentQuestion().content)
    requireView().showAssets(questionContent.assetIds)
    requireView().setTitle(title)
    requireView().setDescription(sanitizeContent(questionContent.text))
    showQuestionType(getCurrentQuestion())
    // When there is no answer, hideLoading runs after showQuestionType, so it comes after the
    // showLoading call from the fill-in-the-blank branch.
    if (requireView().hasAnswer()) {
      return
    }
    requireView().hideLoading()
  }

  // Replaces the blank marker with underscores
  private fun sanitizeContent(content: String): String {
    val withBoldComments: String = content.replace("~ddl~", "______")
    return withBoldComments
  }

  private fun showFinishButton() {
    requireView().nextQuestion()
  }

  private fun showQuestionType(question: Question) {
    // Types are matched by their serialized name. Any other type returns here, so no answer
    // subscription is set up for it.
    when {
      question.type == QuestionType.MULTIPLE_CHOICE.serializedName -> requireView().previousQuestion()
      question.type == QuestionType.FILL_IN_THE_BLANK.serializedName -> requireView().showLoading()
      question.type == QuestionType.MULTIPLE_SELECTION.serializedName -> requireView().showError()
      question.type == QuestionType.TRUE_FALSE.serializedName -> requireView().clearAnswer()
      else -> return
    }
    observeAnswers(question)
  }

  /**
   * Subscribes once; later calls only change the question that answers are submitted for.
   */
  @SuppressLint("CheckResult")
  private fun observeAnswers(question: Question) {
    observedQuestion = question
    if (observingAnswers) {
      return
    }
    observingAnswers = true
    answerEventBus
      .asObservable()
      .subscribe { answer ->
        observedQuestion?.let { submitAnswer(it, answer) }
      }
  }

  /**
   * The submission is replaced with a copy that holds the new list. If there is no submission, it
   * stays null.
   */
  private val onQuestionsUpdated: (List<Question>) -> Unit = { questions ->
    testManager.submission = testManager.submission?.copy(questions = questions)
  }

  private fun updateSubmissionQuestions(changedQuestion: Question) {
    // Example: with [a, b, c] and a changed b, the result is [a, b', c]. If the id is unknown, the
    // list is unchanged, and a missing submission or list gives an empty list.
    val changedQuestions = testManager.submission
      ?.questions
      ?.map {
        when (it.id) {
          changedQuestion.id -> changedQuestion
          else -> it
        }
      }
      ?.toMutableList()
      ?: mutableListOf()

    onQuestionsUpdated(changedQuestions)
  }
}
