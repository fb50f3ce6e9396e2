/*
 * Shows one test question inside a fragment whose arguments come from one of two factories: one
 * passes a question id, the other passes the question as JSON for review. After the view is
 * created, the fragment sets up the two lists and the image dialog, then asks the presenter to
 * show the question and update navigation. The presenter calls back through the view methods
 * below, which swap the answer adapter, relabel or hide the progression button and fill the image
 * strip. Tapping an image opens a dialog that loads it with Picasso, tries once more on failure,
 * and then plays a circular reveal.
 */
package com.melrolio.android.melrolio.document.viewer

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.picassoModule
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.test.review.adapter.MultipleChoiceAdapter
import com.melrolio.android.melrolio.test.review.adapter.MultipleSelectionAdapter
import com.melrolio.android.melrolio.test.review.adapter.QuestionImageAdapter
import com.melrolio.android.melrolio.ui.activities.test.TestReviewActivity
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.presenter.document.TestQuestionPresenter
import com.melrolio.android.melrolio.presenter.document.testQuestionPresenterModule as testQuestionModule
import com.melrolio.android.melrolio.testtaking.TestQuestionView
import com.melrolio.android.melrolio.util.bindFragmentView
import com.melrolio.android.melrolio.util.dpToPx
import com.melrolio.android.melrolio.util.htmlToSpanned
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.toxicbakery.logging.Arbor
import com.toxicbakery.logging.Seedling

import org.kodein.di.DI
import org.kodein.di.instance

import kotlin.math.hypot

class TestQuestionFragment : MvpFragment<TestQuestionView, TestQuestionPresenter>(), TestQuestionView {
    companion object {
        const val EXTRA_QUESTION = "question"
        const val EXTRA_ALLOW_PROGRESSION = "allow_progression"
        const val EXTRA_QUESTION_FOR_REVIEW = "question_for_review"
        const val EXTRA_QUESTION_NUMBER = "question_number"
        const val EXTRA_TOTAL_QUESTIONS = "total_questions"

        /**
         * Builds the id-based form with progression allowed, so hasAnswer() returns true and that
         * value reaches every answer adapter.
         */
        fun create(questionId: String, questionNumber:Int, totalQuestions: Int): TestQuestionFragment {
            val fragment = TestQuestionFragment()

            val arguments = Bundle()
            arguments.putString(EXTRA_QUESTION, questionId)
            arguments.putInt(EXTRA_QUESTION_NUMBER, questionNumber)
            arguments.putInt(EXTRA_TOTAL_QUESTIONS, totalQuestions)
            arguments.putBoolean(EXTRA_ALLOW_PROGRESSION, true)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Builds the review form: the whole question travels as JSON under a different key, and
         * progression is stored as false.
         */
        fun createForReview(questionJson: String, questionNumber:Int, totalQuestions: Int): TestQuestionFragment {
            val fragment = TestQuestionFragment()

            val arguments = Bundle()
            arguments.putString(EXTRA_QUESTION_FOR_REVIEW, questionJson)
            arguments.putInt(EXTRA_QUESTION_NUMBER, questionNumber)
            arguments.putInt(EXTRA_TOTAL_QUESTIONS, totalQuestions)
            arguments.putBoolean(EXTRA_ALLOW_PROGRESSION, false)
            fragment.arguments = arguments
            return fragment
        }
    }

    private val questionTitle: TextView by bindFragmentView(R.id.question_title)
    private val questionDescription: TextView by bindFragmentView(R.id.question_description)
    private val answerRecyclerView: RecyclerView by bindFragmentView(R.id.question_answer_recycler_view)
    private val progressionButton: Button by bindFragmentView(R.id.progression_button)
    private val imageRecyclerView: RecyclerView by bindFragmentView(R.id.image_recycler_view)
    private val tapToExpand: TextView by bindFragmentView(R.id.tap_to_expand)

    override val presenter: TestQuestionPresenter by instance()
    private val picasso: Picasso by instance()

    /**
     * The presenter and picasso fields are resolved lazily from this module, so neither may be
     * read before the DI container is ready.
     */
    override val emptyContext: DI.Module get() = DI.Module(name = "TestQuestionFragmentModule") {
        import(testQuestionModule)
        import(picassoModule)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_test_question, container, false)

    /**
     * Set in onViewCreated; showImage and the load callbacks use it, so they must not run before
     * the view exists.
     */
    private lateinit var expandedImageDialog: Dialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        answerRecyclerView.layoutManager = LinearLayoutManager(context)
        imageRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setupExpandedImageDialog()
        // The question number and total are read here and again on every button click, so the
        // arguments bundle must keep them for the fragment's lifetime.
        presenter.showQuestion(readQuestionNumber(), readTotalQuestions())
        setupNextButton()
        // Runs after the click listener is attached, so navigation state is applied to a button
        // that is already wired.
        presenter.updatePageNavigation(readQuestionNumber(), readTotalQuestions())
    }

    private fun setupExpandedImageDialog() {
        val dialog = Dialog(requireContext())
        // The transparent window background means only the inflated view_expanded_image layout is
        // visible around the image.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = View.inflate(dialog.context, R.layout.view_expanded_image, null)
        dialog.setContentView(view)
        expandedImageDialog = dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 20 with a non-null intent selects a question; without the extra it
        // falls back to this fragment's own number.
        if (resultCode == 20 && data != null) {
            presenter.selectQuestion(data.getIntExtra("result_extra_question_id",  readQuestionNumber()))
        }
    }

    override fun finishQuestion() {
        progressionButton.text = getString(R.string.test_question_next_question_button)
    }

    override fun refreshQuestion() {
        progressionButton.text = getString(R.string.test_question_review_button)
    }

    /**
     * Request code 100 is what onActivityResult gets back; it does not check the request code.
     */
    override fun nextQuestion() {
        val intent = Intent(context, TestReviewActivity::class.java)
        startActivityForResult(intent, 100)
        activity?.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }


    /**
     * getQuestion() is called twice and asks the presenter each time, so the presenter must
     * already hold a current question.
     */
    override fun clearAnswer() {
        answerRecyclerView.adapter = MultipleChoiceAdapter(getQuestion().id, getQuestion().answerChoices, presenter.answerEventBus, hasAnswer())
    }

    override fun setTitle(title: String) {
        questionTitle.text = title
    }

    override fun setDescription(description: String) {
        val descriptionSpannable = description.htmlToSpanned()
        val html = SpannableString(descriptionSpannable)
        questionDescription.text = html
    }

    /**
     * Unlike the neighbouring callbacks, this one installs a MultipleSelectionAdapter over the
     * same choices and event bus.
     */
    override fun showError() {
        answerRecyclerView.adapter = MultipleSelectionAdapter(getQuestion().id, getQuestion().answerChoices, presenter.answerEventBus, hasAnswer())
    }

    override fun showLoading() {
        answerRecyclerView.adapter = MultipleChoiceAdapter(getQuestion().id, getQuestion().answerChoices, presenter.answerEventBus, hasAnswer())
    }

    /**
     * Setting both visibility and clickability keeps the button from taking taps while it is
     * hidden.
     */
    override fun hideLoading() {
        progressionButton.visibility = View.INVISIBLE
        progressionButton.isClickable = false
    }

    override fun previousQuestion() {
        answerRecyclerView.adapter = MultipleChoiceAdapter(getQuestion().id, getQuestion().answerChoices, presenter.answerEventBus, hasAnswer())
    }

    /**
     * Returns the id that create() stored; a fragment built by createForReview has no such entry,
     * so reading this throws.
     */
    override val answerText: String
        get() = arguments?.getString(EXTRA_QUESTION) ?: throw Exception("Missing Argument: EXTRA_QUESTION")

    /**
     * Parses the JSON again on every read, so each access returns a new Question; it throws when
     * the fragment came from create().
     */
    override val currentQuestion: Question
        get() {
            val json = arguments?.getString(EXTRA_QUESTION_FOR_REVIEW)
            return Gson().fromJson(json
                    ?: throw Exception("Missing Argument: EXTRA_QUESTION_FOR_REVIEW"), Question::class.java)
        }

    private fun getQuestion(): Question {
        return presenter.getCurrentQuestion()
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the throw only fires when the whole arguments
     * bundle is null.
     */
    private fun readQuestionNumber(): Int = arguments?.getInt(
            EXTRA_QUESTION_NUMBER) ?: throw Exception("Missing Argument: EXTRA_QUESTION_NUMBER")

    private fun readTotalQuestions(): Int = arguments?.getInt(
            EXTRA_TOTAL_QUESTIONS) ?: throw Exception("Missing Argument: EXTRA_TOTAL_QUESTIONS")

    /**
     * Returns the EXTRA_ALLOW_PROGRESSION flag: true for create(), false for createForReview(); a
     * missing key gives false, not an exception.
     */
    override fun hasAnswer(): Boolean = arguments?.getBoolean(
            EXTRA_ALLOW_PROGRESSION) ?: throw Exception("Missing Argument: EXTRA_ALLOW_PROGRESSION")

    /**
     * Each click hands the current number and total to the presenter, which decides whether to
     * advance, review or relabel.
     */
    private fun setupNextButton() {
        progressionButton.setOnClickListener {
            presenter.onPageSelected(readQuestionNumber(), readTotalQuestions())
        }
    }

    /**
     * The adapter gets the question's full asset list plus the ids to show, and image taps route
     * to showImage.
     */
    override fun showAssets(assetIds: List<String>) {
        imageRecyclerView.adapter = QuestionImageAdapter(getQuestion().assets, assetIds, picasso, object: QuestionImageAdapter.QuestionImageClickListener {
            override fun onImageClicked(imageUrl: String) {
                showImage(imageUrl)
            }
        })

        // The hint and strip are only ever made visible here; with zero items they keep whatever
        // visibility the layout gives them.
        if (imageRecyclerView.adapter!!.itemCount > 0) {
            tapToExpand.visibility = View.VISIBLE
            imageRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun showImage(imageUrl: String) {
        // The listener is replaced on every call, so only the latest URL loads when the dialog
        // opens; findViewById works here because the content view was set during setup.
        expandedImageDialog.setOnShowListener {
            val loadingIcon: ProgressBar = expandedImageDialog.findViewById(R.id.loading_view)
            loadingIcon.indeterminateDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(loadingIcon.context, R.color.white), PorterDuff.Mode.MULTIPLY)
            loadingIcon.visibility = View.VISIBLE

            loadImageWithRetry(imageUrl, expandedImageDialog.findViewById(R.id.image), loadingIcon)
        }

        expandedImageDialog.show()
    }

    // First attempt; on failure the image is requested once more
    private fun loadImageWithRetry(imageUrl: String, image:ImageView, loadingIcon: ProgressBar) {
        // fit() sizes the request to the ImageView's measured bounds, and centerInside() keeps the
        // whole image visible inside them.
        val request = picasso.load(imageUrl)
        request.fit()
        request.centerInside()
        request.into(image, object: Callback {
            override fun onError(e: Exception?) {
                loadExpandedImage(imageUrl, image, loadingIcon)
            }

            override fun onSuccess() {
                revealExpandedImage(loadingIcon)
            }

        })
    }

    /**
     * Second and final attempt with the same request settings; a second failure logs the error,
     * hides the spinner and closes the dialog instead of retrying again.
     */
    private fun loadExpandedImage(imageUrl: String, image:ImageView, loadingIcon: ProgressBar) {
        val request = picasso.load(imageUrl)
        request.fit()
        request.centerInside()
        request.into(image, object: Callback {
            override fun onError(e: Exception) {
                Arbor.e(e)
                loadingIcon.visibility = View.GONE
                expandedImageDialog.dismiss()
            }

            override fun onSuccess() {
                revealExpandedImage(loadingIcon)
            }

        })
    }

    /**
     * Shared success path for both attempts: the spinner is hidden first, so it also disappears if
     * the dialog has already closed and the method returns early.
     */
    private fun revealExpandedImage(loadingIcon: ProgressBar) {
        loadingIcon.visibility = View.GONE
        val myView: View = expandedImageDialog.findViewById(R.id.image_container)
        if (!expandedImageDialog.isShowing) {
            return
        }

        // get the final radius for the clipping circle
        val finalRadius: Float = hypot(dpToPx(300).toDouble(), dpToPx(300).toDouble()).toFloat()

        // create the animator for this view (the start radius is zero)
        ViewAnimationUtils.createCircularReveal(myView, dpToPx(150), dpToPx(150), 0f, finalRadius).apply {
            // The reveal is centred at (150dp, 150dp) and its end radius is √(300² + 300²) ≈
            // 424dp, which over-reaches the corners of a 300dp-square container, so the whole area
            // is uncovered in 400 ms.
            duration = 400
        }.start()
    }

}
