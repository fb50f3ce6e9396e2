/*
 * Combines MvpView, TestResultView and TimerView with one dispatch method for sealed actions.
 * These actions toggle loading, fill the questions adapter, update a single answer status, or show
 * an error or final error.
 */
package com.melrolio.android.melrolio.testtaking

import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TestQuestionsView : MvpView, TestResultView, TimerView {
	fun dispatch(viewAction: TestQuestionsViewAction)

	sealed class TestQuestionsViewAction {
		data class ToggleLoadingVisibility(val visible: Boolean) : TestQuestionsViewAction()
		// Statuses are passed as a mutable list, so the receiver can change them in place.
		data class SetQuestionsAdapter(val questions: List<Question>, val answerStatuses: MutableList<AnswerStatus>) : TestQuestionsViewAction()
		// Pairs a string key with the new status of one question.
		data class UpdateAnswerStatus(val questionPair: (Pair<String, AnswerStatus>)) : TestQuestionsViewAction()
		data class ShowError(val error: String) : TestQuestionsViewAction()
		data class ShowFinalError(val title: String, val error: String) : TestQuestionsViewAction()
    }
}
