/*
 * Declares a question screen driven by direct calls rather than dispatched actions. It covers
 * loading, errors, content display and moving between questions.
 */
package com.melrolio.android.melrolio.testtaking

import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TestQuestionView : MvpView {
	/**
	 * The implementing view must expose the current question and its answer text.
	 */
	val currentQuestion: Question

	val answerText: String

	fun setTitle(title: String)

	fun showLoading()

	fun hideLoading()

	fun showError()

	fun showImage(imageUrl: String)

	fun showAssets(assetIds: List<String>)

	fun setDescription(description: String)

	fun refreshQuestion()

	fun clearAnswer()

	fun nextQuestion()

	fun previousQuestion()

	fun finishQuestion()

	fun hasAnswer(): Boolean
}
