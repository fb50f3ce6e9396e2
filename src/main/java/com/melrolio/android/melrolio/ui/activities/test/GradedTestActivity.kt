/*
 * Shows the result of a graded test from a ReviewedSubmission passed as a JSON intent extra, lists
 * its questions sorted by order, and opens a tapped question in ReviewQuestionActivity. The
 * submission getter decodes the extra on every read, so the count, score and percentage properties
 * each parse it again. onCreate sets the layout and toolbar and installs the layout manager, then
 * calls onRetry, which builds the adapter and fills the score views through updateViews. The
 * presenter's test score view mode decides whether the percentage and the pass or fail text
 * appear.
 */
package com.melrolio.android.melrolio.ui.activities.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.test.TestScoreViewMode
import com.melrolio.android.melrolio.presentation.browse.RetryableView
import com.melrolio.android.melrolio.presenter.document.GradedTestPresenter
import com.melrolio.android.melrolio.presenter.document.GradedTestPresenterModules
import com.melrolio.android.melrolio.test.review.adapter.GradedQuestionAdapter
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.withGson
import org.kodein.di.instance
import java.text.DecimalFormat

class GradedTestActivity : BaseMvpActivity<RetryableView, GradedTestPresenter>(), RetryableView {
    private val recyclerView by bindView<RecyclerView>(R.id.questions_recycler_view)
    private val correctAnswersView by bindView<TextView>(R.id.correct_answers)
    private val correctTitleView by bindView<TextView>(R.id.correct_title)
    private val statusView by bindView<TextView>(R.id.status)
    private val scoreView by bindView<TextView>(R.id.score)
    private val scoreTitleView by bindView<TextView>(R.id.score_title)
    private val submitButton by bindView<Button>(R.id.submit_button)

    private lateinit var gradedTestReviewAdapter: GradedQuestionAdapter

    private val gson: Gson by instance()
    /**
     * Holds the activity itself; setupToolbar uses it to load the close icon.
     */
    private val context: Context = this
    override val presenter: GradedTestPresenter by instance()

    private val questionCount
        get() = reviewedSubmission.questionCount

    /**
     * Each access runs fromJson on the extra with the Gson returned by withGson, and throws
     * IllegalStateException when the extra is missing.
     */
    private val reviewedSubmission: ReviewedSubmission
        get() {
            var (intent, gson) = intent.withGson(gson)
            return gson.fromJson(intent.getStringExtra("reviewed_submission_extra") ?: throw IllegalStateException("Missing required extra reviewed_submission_extra"), ReviewedSubmission::class.java)
        }

    private val correctCount
        get() = reviewedSubmission.correctCount

    /**
     * Empty when the correct count is negative or the mode is neither PERCENTAGE nor BOTH. For
     * example, 7 correct of 9 gives 77.77…, which the pattern "0" formats as "78%".
     */
    private val scorePercentage: String
        get() {
            return if (correctCount >= 0 && shouldShowPercentage)
                DecimalFormat("0").format((correctCount.toFloat() / questionCount) * 100) + "%"
            else
                ""
        }

    private val statusText: String
        get() {
            // NEITHER and PERCENTAGE show a neutral completed message. Any other mode shows passed
            // or failed from the submission's own flag.
            return if (presenter.test.testScoreViewMode == TestScoreViewMode.NEITHER || presenter.test.testScoreViewMode == TestScoreViewMode.PERCENTAGE) {
                getString(R.string.test_review_test_completed)
            } else {
                if (reviewedSubmission.passed) {
                    getString(R.string.test_passed)
                } else {
                    getString(R.string.test_failed)
                }
            }
        }

    /**
     * A negative correct count means there is no score, so the text is empty; 7 correct and 9
     * questions give "7 / 9".
     */
    private val scoreText: String
        get() = if (correctCount >= 0) {
            "$correctCount / $questionCount"
        } else {
            ""
        }

    private val shouldShowPercentage: Boolean
        get() = presenter.test.testScoreViewMode == TestScoreViewMode.PERCENTAGE || presenter.test.testScoreViewMode == TestScoreViewMode.BOTH

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_review)
        setupToolbar()
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The layout manager is in place before onRetry attaches the adapter. The submit button is
        // always hidden on this screen.
        onRetry()
        submitButton.visibility = View.GONE

        presenter.trackTestStart()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = presenter.test.name

            val closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_close_white_24dp)
            it.setHomeAsUpIndicator(closeIcon)
        }
    }

    /**
     * Each title is only ever set to GONE here and is never made visible again. Its value text is
     * still assigned, even when empty.
     */
    private fun updateViews() {
        statusView.text = statusText
        if (scoreText.isEmpty()) {
            correctTitleView.visibility = View.GONE
        }
        correctAnswersView.text = scoreText

        if (scorePercentage.isEmpty()) {
            scoreTitleView.visibility = View.GONE
        }
        scoreView.text = scorePercentage
    }

    override fun provideOverridingModule() = GradedTestPresenterModules.module

    /**
     * Runs from onCreate and through RetryableView. Each call builds a new adapter from the
     * submission, with the questions sorted in ascending order.
     */
    override fun onRetry() {
        // load the questions directly from the review submission
        val activity = this
        gradedTestReviewAdapter = GradedQuestionAdapter(reviewedSubmission.questions.sortedWith(QuestionOrderComparator()), object : OnQuestionClickListener {
                override fun onQuestionClick(question: Question, questionNumber: Int, totalQuestions: Int) {
                    // Sends the question as JSON with its id, number, total and the test name.
                    // ReviewQuestionActivity throws if "question_for_review" or "extra_test_name"
                    // is absent.
                    val intent = Intent(activity, ReviewQuestionActivity::class.java)
                    intent.putExtra("question", question.id)
                    intent.putExtra("question_for_review", gson.toJson(question))
                    intent.putExtra("question_number", questionNumber)
                    intent.putExtra("total_questions", totalQuestions)
                    intent.putExtra("extra_test_name", presenter.test.name)
                    activity.startActivity(intent)
                    // Slides in from the right; ReviewQuestionActivity plays the reverse slide
                    // when it closes.
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                }
            })
        recyclerView.run {
            adapter = gradedTestReviewAdapter
        }
        updateViews()
    }

    /**
     * Returns result code 110 to the caller in place of the default result, then closes.
     */
    override fun onBackPressed() {
        setResult(110)
        finish()
    }

    /**
     * Returns true for every item, not only the home button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    interface OnQuestionClickListener {
        fun onQuestionClick(question: Question, questionNumber: Int, totalQuestions: Int)
    }

    /**
     * sortedWith is stable, so questions with equal order keep their submission order.
     */
    class QuestionOrderComparator : Comparator<Question> {
        override fun compare(o1: Question, o2: Question): Int {
            return compareValues(o1.order, o2.order)
        }
    }
}
