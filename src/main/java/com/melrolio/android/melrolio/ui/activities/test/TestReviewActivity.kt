/*
 * Shows a test's questions for review before submission, with a submit button, a countdown timer
 * and dialogs for the result. The presenter drives the screen through three view methods:
 * dispatch, handleTimer and showResult. Each one pushes an action into its own BehaviorSubject,
 * and subscriptions made in onCreate handle those actions on the main thread and send each to the
 * matching UI step. A result action opens one of four pass or fail dialogs, and their data is kept
 * in fields so onSaveInstanceState can write it to the Bundle and onRestoreInstanceState can
 * rebuild the dialog. Most exits set a result code for the caller: after a result dialog, a final
 * error, timer expiry or picking a question.
 */
package com.melrolio.android.melrolio.ui.activities.test

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.SubmissionResultsType
import com.melrolio.android.melrolio.models.ccmp.test.test.TestScoreViewMode
import com.melrolio.android.melrolio.test.review.adapter.ReviewQuestionAdapter
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.presenter.document.TestView as TestReviewPresenter
import com.melrolio.android.melrolio.presenter.document.TestReviewPresenterModule
import com.melrolio.android.melrolio.testtaking.TestQuestionsView as TestReviewView
import com.melrolio.android.melrolio.testtaking.TestResultView as TestSubmitView
import com.melrolio.android.melrolio.testtaking.TimerView as TestTimerView
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.dpToPx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.instance
import java.text.DecimalFormat

class TestReviewActivity : BaseMvpActivity<TestReviewView, TestReviewPresenter>(), TestReviewView {

    /**
     * Each view is bound to an id in activity_test_review, which onCreate sets as the content view
     * before any of them is touched.
     */
    private val recyclerView: RecyclerView by bindView(R.id.questions_recycler_view)
    private val submitButton: Button by bindView(R.id.submit_button)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val collapsingToolbarLayout: CollapsingToolbarLayout by bindView(R.id.collapsing_toolbar_layout)
    private val appBarLayout: AppBarLayout by bindView(R.id.appbar)
    private val timerView: TextView by bindView(R.id.timer)

    /**
     * Holds the three action subscriptions made in onCreate and is disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Each subject keeps the latest action of its kind, and as a BehaviorSubject it replays that
     * action to a new subscriber, so an action pushed before onCreate subscribes is still handled.
     */
    private val viewActionSubject = BehaviorSubject.create<TestReviewView.TestQuestionsViewAction>()
    private val timerActionSubject = BehaviorSubject.create<TestTimerView.TimerAction>()
    private val testActionSubject = BehaviorSubject.create<TestSubmitView.ResultAction>()

    /**
     * Turns submissions into JSON strings for the saved-state Bundle and the graded-test intent,
     * and parses them back on restore.
     */
    private val gson by instance<Gson>()

    /**
     * True from timer expiry (or an EXTRA_TIMER_EXPIRED launch) until a result dialog opens. While
     * it is set, back finishes with RESULT_TEST_FINISHED instead of a plain finish.
     */
    private var inTimerExpiredLoadingView: Boolean = false
    /**
     * Once startTimerExpired sets this it is never cleared, so every later result message gets the
     * time-expired prefix.
     */
    private var timerDidExpire: Boolean = false

    // region RestoreState

    private var dialogShowing: Boolean = false
    /**
     * Each show*Dialog assigns these lateinit fields before it sets dialogShowing to true, which
     * is why onSaveInstanceState may read them whenever dialogShowing is set. Only one of
     * reviewedSubmission or submission is assigned, depending on the results type.
     */
    private lateinit var submissionResultsType: SubmissionResultsType
    private lateinit var reviewedSubmission: ReviewedSubmission
    private lateinit var submission: Submission
    private lateinit var testScoreViewMode: TestScoreViewMode

    // endregion

    // region Private Functions

    private fun subscribeViewActions(): Disposable {
        // Delivery is moved to the main thread, so the presenter may call dispatch from any
        // thread; the other two subjects follow the same pattern.
        return viewActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onViewAction)
    }

    private fun subscribeTimerActions(): Disposable {
        return timerActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onTimerAction)
    }

    private fun subscribeTestActions(): Disposable {
        return testActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onTestAction)
    }

    private fun setupViews() {
        configureAppBar()
    }

    private fun setupToolbar() {
        // The title comes from presenter.test, so the presenter must be resolvable at this point
        // in onCreate.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = presenter.test.name
        }
    }

    private fun configureAppBar() {
        // With nested scrolling off, the list's scrolling does not drive the AppBarLayout, and the
        // collapsing toolbar is then held to a fixed height of dpToPx(56).
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        appBarLayout.isActivated = false

        val layoutParams = collapsingToolbarLayout.layoutParams
        layoutParams.height = dpToPx(56)
    }

    // endregion

    // region Timer

    private fun startTimerExpired() {
        // Puts the screen into the post-expiry state: both flags are set, the submit button is
        // swapped for its spinner and disabled, the up icon becomes a close icon, and the timer is
        // hidden. It is reached from StopTimer, from an EXTRA_TIMER_EXPIRED launch, or from
        // restore.
        inTimerExpiredLoadingView = true
        timerDidExpire = true

        // Here true means loading: setSubmitVisible(true) blanks and disables the button and shows
        // the progress bar.
        setSubmitVisible(true)
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
        presenter.hideLoading()

        timerView.visibility = View.GONE
    }

    // endregion

    // region Result Dialog
    private fun showReviewablePassedDialog(reviewedSubmission: ReviewedSubmission, testScoreViewMode: TestScoreViewMode) {
        // Any result dialog ends the timer-expired state, so after this point back no longer
        // forces RESULT_TEST_FINISHED.
        if (inTimerExpiredLoadingView) {
            inTimerExpiredLoadingView = false
        }

        // Assigned before dialogShowing so that onSaveInstanceState can persist this dialog if the
        // activity is recreated while it is up.
        this.submissionResultsType = SubmissionResultsType.REVIEWABLE_PASSED

        this.testScoreViewMode = testScoreViewMode

        this.reviewedSubmission = reviewedSubmission

        dialogShowing = true

        // The dialog is not cancelable, so only a button leaves it. Each button clears
        // dialogShowing so a later save does not rebuild the dialog. Review opens
        // GradedTestActivity, and the other button finishes with RESULT_TEST_FINISHED.
        AlertDialog.Builder(this)
                .setTitle(getPassFailTitle(true))
                .setMessage(buildResultMessage(reviewedSubmission.correctCount, reviewedSubmission.questionCount))
                .setPositiveButton(getString(R.string.test_review_test)) { _, _ ->
                    openGradedTest()
                    dialogShowing = false
                }
                .setNegativeButton(getString(R.string.test_view_and_sign)) { _, _ ->
                    finishWithResult()
                    dialogShowing = false
                }.setCancelable(false).show()
    }

    private fun showReviewableFailedDialog(reviewedSubmission: ReviewedSubmission, testScoreViewMode: TestScoreViewMode) {
        if (inTimerExpiredLoadingView) {
            inTimerExpiredLoadingView = false
        }

        this.submissionResultsType = SubmissionResultsType.REVIEWABLE_FAILED

        this.testScoreViewMode = testScoreViewMode

        this.reviewedSubmission = reviewedSubmission

        dialogShowing = true

        AlertDialog.Builder(this)
                .setTitle(getPassFailTitle(false))
                .setMessage(buildResultMessage(reviewedSubmission.correctCount, reviewedSubmission.questionCount))
                .setPositiveButton(getString(R.string.test_review_test)) { _, _ ->
                    openGradedTest()
                    dialogShowing = false
                }
                .setNegativeButton(getString(R.string.test_back_to_document)) { _, _ ->
                    finishWithResult()
                    dialogShowing = false
                }.setCancelable(false).show()
    }

    /**
     * Non-reviewable results offer one button, which finishes with RESULT_TEST_FINISHED. Only the
     * Submission is stored for state saving, and reviewedSubmission stays unassigned.
     */
    private fun showNotReviewablePassedDialog(submission: Submission, testScoreViewMode: TestScoreViewMode) {
        if (inTimerExpiredLoadingView) {
            inTimerExpiredLoadingView = false
        }

        this.submissionResultsType = SubmissionResultsType.NOT_REVIEWABLE_PASSED

        this.testScoreViewMode = testScoreViewMode

        this.submission = submission

        dialogShowing = true

        AlertDialog.Builder(this)
                .setTitle(getPassFailTitle(true))
                .setMessage(buildResultMessage(submission.correctCount, submission.questionCount))
                .setPositiveButton(getString(R.string.test_view_and_sign)) { _, _ ->
                    finishWithResult()
                    dialogShowing = false
                }
                .setCancelable(false).show()
    }

    private fun showNotReviewableFailedDialog(submission: Submission, testScoreViewMode: TestScoreViewMode) {
        if (inTimerExpiredLoadingView) {
            inTimerExpiredLoadingView = false
        }

        this.submissionResultsType = SubmissionResultsType.NOT_REVIEWABLE_FAILED

        this.testScoreViewMode = testScoreViewMode

        this.submission = submission

        dialogShowing = true

        AlertDialog.Builder(this)
                .setTitle(getPassFailTitle(false))
                .setMessage(buildResultMessage(submission.correctCount, submission.questionCount))
                .setPositiveButton(getString(R.string.test_back_to_document)) { _, _ ->
                    finishWithResult()
                    dialogShowing = false
                }
                .setCancelable(false).show()
    }

    /**
     * Reads testScoreViewMode, so callers must assign it first, as each show*Dialog does. A
     * negative numberCorrect, or the NEITHER and PASS_OR_FAIL modes, give only the generic graded
     * text, while PERCENTAGE and BOTH give a whole-number percentage. Example: 7 of 9 gives 77.77,
     * shown as "78%". After expiry the expired title and " - " come before the grade.
     */
    private fun buildResultMessage(numberCorrect: Int, totalQuestions: Int): String {

        val prefix = if (timerDidExpire) "${getString(R.string.test_time_expired_title)} - " else ""
        val grade = if (numberCorrect >= 0) {
            when (testScoreViewMode) {
                TestScoreViewMode.NEITHER -> {
                    getString(R.string.test_graded)
                }
                TestScoreViewMode.PASS_OR_FAIL -> {
                    getString((R.string.test_graded))
                }
                TestScoreViewMode.PERCENTAGE, TestScoreViewMode.BOTH -> {
                    val percentage = numberCorrect / totalQuestions.toFloat() * 100
                    // DecimalFormat rounds HALF_EVEN by default, so 62.5 becomes "62%" while 77.78
                    // becomes "78%".
                    val percentageString = DecimalFormat("0").format(percentage) + "%"
                    getString(R.string.test_score_description, percentageString)
                }
            }
        } else {
            getString(R.string.test_graded)
        }

        return "$prefix$grade"
    }

    /**
     * Only PASS_OR_FAIL and BOTH reveal pass or fail. NEITHER and PERCENTAGE show a neutral
     * completed title whatever testPassed is. This also reads testScoreViewMode, which must be set
     * first.
     */
    private fun getPassFailTitle(testPassed: Boolean): String {
        return when (testScoreViewMode) {
            TestScoreViewMode.NEITHER, TestScoreViewMode.PERCENTAGE -> {
                getString(R.string.test_title_test_completed)
            }
            else -> {
                if (testPassed) {
                    getString(R.string.test_test_passed)
                } else {
                    getString(R.string.test_test_failed)
                }
            }
        }
    }

    // endregion

    // region TestReviewView Implementation

    override fun dispatch(viewAction: TestReviewView.TestQuestionsViewAction) {
        // The three view methods only push into subjects; the matching on* handler runs later on
        // the main thread.
        viewActionSubject.onNext(viewAction)
    }

    override fun showResult(testAction: TestSubmitView.ResultAction) {
        testActionSubject.onNext(testAction)
    }

    override fun handleTimer(timerAction: TestTimerView.TimerAction) {
        timerActionSubject.onNext(timerAction)
    }

    /**
     * Resolved through Kodein when first accessed.
     */
    override val presenter: TestReviewPresenter by instance()

    override fun provideOverridingModule() = TestReviewPresenterModule.getTestReviewModule()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_review)
        setupToolbar()

        // Subscribing here, before the presenter calls at the end of onCreate, means any action
        // those calls emit reaches a handler.
        disposables.addAll(subscribeViewActions(), subscribeTimerActions(), subscribeTestActions())

        val drawable: Drawable = progressBar.indeterminateDrawable
        drawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY))

        submitButton.setOnClickListener {
            showSubmitConfirmation()
        }
        setupViews()

        // Intent extras are read only on a fresh start. After recreation, onRestoreInstanceState
        // restores the timer state from the Bundle instead.
        if (savedInstanceState == null) {
            intent.extras?.let {
                inTimerExpiredLoadingView = it.getBoolean(EXTRA_TIMER_EXPIRED, false)
                if (inTimerExpiredLoadingView) {
                    startTimerExpired()
                }
            }
        }

        // These run after the subscriptions and the timer-expired setup, on every creation whether
        // fresh or recreated.
        presenter.showError()
        presenter.showSubmitted()
        presenter.showLoading()
    }

    override fun onDestroy() {
        // Disposing before super stops all three subscriptions, so no queued action is handled
        // after destruction.
        disposables.dispose()

        super.onDestroy()
    }

    private fun onViewAction(viewAction: TestReviewView.TestQuestionsViewAction) {
        when (viewAction) {
            is TestReviewView.TestQuestionsViewAction.ToggleLoadingVisibility -> {
                // The visible flag drives the spinner: true disables submit and shows progress.
                setSubmitVisible(viewAction.visible)
            }
            is TestReviewView.TestQuestionsViewAction.SetQuestionsAdapter -> {
                showQuestions(viewAction.questions, viewAction.answerStatuses)
            }
            is TestReviewView.TestQuestionsViewAction.UpdateAnswerStatus -> {
                // Requires SetQuestionsAdapter to have been handled first, since
                // updateAnswerStatus reads the lateinit testReviewAdapter.
                updateAnswerStatus(viewAction.questionPair)
            }
            is TestReviewView.TestQuestionsViewAction.ShowError -> {
                showError(viewAction.error)
            }
            is TestReviewView.TestQuestionsViewAction.ShowFinalError -> {
                // Unlike ShowError, a final error ends the activity once its dialog is dismissed.
                showErrorWithTitle(viewAction.title, viewAction.error)
            }
        }
    }

    private fun onTimerAction(timerAction: TestTimerView.TimerAction) {
        when (timerAction) {
            is TestTimerView.TimerAction.SetTimer -> {
                showTimeRemaining(timerAction.timeRemaining)
            }
            is TestTimerView.TimerAction.StopTimer -> {
                // StopTimer is the timer-expired signal and switches the screen into the
                // post-expiry state.
                startTimerExpired()
            }
        }
    }

    private fun onTestAction(resultAction: TestSubmitView.ResultAction) {
        when (resultAction) {
            is TestSubmitView.ResultAction.ReviewableFailed -> {
                showReviewableFailedDialog(resultAction.reviewedSubmission, resultAction.testScoreViewMode)
            }
            is TestSubmitView.ResultAction.ReviewablePassed -> {
                showReviewablePassedDialog(resultAction.reviewedSubmission, resultAction.testScoreViewMode)
            }
            is TestSubmitView.ResultAction.NonReviewablePassed -> {
                showNotReviewablePassedDialog(resultAction.submission, resultAction.testScoreViewMode)
            }
            is TestSubmitView.ResultAction.NonReviewableFailed -> {
                showNotReviewableFailedDialog(resultAction.submission, resultAction.testScoreViewMode)
            }
        }
    }

    // endregion

    // region Handle State Changes

    override fun onBackPressed() {
        // After timer expiry, back (and the home button, through onOptionsItemSelected) must
        // report RESULT_TEST_FINISHED. Otherwise the activity finishes without setting a result.
        if (inTimerExpiredLoadingView) {
            finishWithResult()
            return
        }

        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    private fun finishWithResult() {
        // Result code 110 tells the caller the test flow is over; onActivityResult also passes it
        // on when GradedTestActivity returns it.
        setResult(RESULT_TEST_FINISHED)

        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    // endregion

    // region Submission

    private fun openGradedTest() {
        // Reachable only from the reviewable dialogs, where reviewedSubmission has been assigned.
        // The submission travels as a JSON string under EXTRA_REVIEWED_RESULTS_BUNDLE.
        val intent = Intent(this, GradedTestActivity::class.java)
        intent.putExtra(EXTRA_REVIEWED_RESULTS_BUNDLE, gson.toJson(reviewedSubmission))
        intent.putExtra(EXTRA_TEST_NAME, presenter.test.name)
        // The child's result comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_VIEW_RESULTS)
    }

    private fun showSubmitConfirmation() {
        // Confirming only calls presenter.refresh(). This dialog is cancelable and is not saved
        // across recreation.
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.test_submit_title))
                .setMessage(getString(R.string.test_submit_message))
                .setPositiveButton(getString(R.string.test_submit_title)) { _, _ ->
                    presenter.refresh()
                }
                .setNegativeButton(getString(R.string.global_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }.show()
    }

    // endregion

    // region ViewActions

    private fun showQuestions(questions: List<Question>, answerStatuses: MutableList<AnswerStatus>) {
        // Each SetQuestionsAdapter builds a new adapter that replaces any earlier one.
        // updateAnswerStatus later writes through that adapter's answerStatuses.
        recyclerView.layoutManager = LinearLayoutManager(this)
        testReviewAdapter = ReviewQuestionAdapter(questions, answerStatuses,
                object : OnQuestionSelectedListener {
                    override fun onQuestionSelected(position: Int) {
                        // Picking a question returns its position under RESULT_EXTRA_QUESTION_ID
                        // with code RESULT_FINISHED_TEST (20), which is distinct from
                        // RESULT_TEST_FINISHED (110).
                        presenter.showCancelled()

                        val output = Intent()
                        output.putExtra(RESULT_EXTRA_QUESTION_ID, position)
                        setResult(RESULT_FINISHED_TEST, output)

                        finish()
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
                    }
                })
        recyclerView.adapter = testReviewAdapter
    }

    /**
     * makeVisible controls the spinner, not the button. True blanks and disables the button and
     * shows progress; false restores the submit label and makes the button clickable again.
     */
    private fun setSubmitVisible(makeVisible: Boolean) {
        if (makeVisible) {
            submitButton.isClickable = false
            submitButton.text = ""
            progressBar.visibility = View.VISIBLE
        } else {
            submitButton.isClickable = true
            progressBar.visibility = View.GONE
            submitButton.text = getString(R.string.menu_test_action_submit)
        }
    }

    private fun showTimeRemaining(timeRemaining: String) {
        // Any SetTimer reveals the timer, so a SetTimer that arrives after startTimerExpired shows
        // it again.
        if (timerView.visibility == View.GONE) {
            timerView.visibility = View.VISIBLE
        }
        timerView.text = timeRemaining
    }

    /**
     * Plain error: dismissing this dialog leaves the user on the screen.
     */
    private fun showError(error: String) {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.general_error_test_submission_failure_title))
                .setMessage(error)
                .setPositiveButton(getString(R.string.global_okay)) { dialog, _ ->
                    dialog.dismiss()
                }.show()
    }

    private fun showErrorWithTitle(title: String, error: String) {
        // Any dismissal, including the OK button or a cancel, triggers finishWithResult, so this
        // dialog always ends the activity.
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton(getString(R.string.global_okay)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setOnDismissListener { finishWithResult() }
                .show()
    }

    private fun updateAnswerStatus(questionPair: Pair<String, AnswerStatus>) {
        // Maps a question id to a list index by treating order as 1-based: order 3 writes index 2.
        // first throws NoSuchElementException when no question has that id.
        val index = testReviewAdapter.questions.first {
            it.id == questionPair.first
        }.order - 1
        testReviewAdapter.answerStatuses[index] = questionPair.second
        // Redraws the whole list, not just the changed row.
        testReviewAdapter.notifyDataSetChanged()
    }

    // endregion

    // region Activity Result

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child that returns RESULT_TEST_FINISHED, whatever the requestCode, has that code
        // passed up, and this activity closes too, without the slide animation used elsewhere.
        if (resultCode == RESULT_TEST_FINISHED) {
            setResult(RESULT_TEST_FINISHED)
            finish()
        }
    }
    // endregion

    private lateinit var testReviewAdapter: ReviewQuestionAdapter

    // region Restore State

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Dialog data is written only while a result dialog is up, but the two timer flags are
        // always written. These keys must match the ones read in onRestoreInstanceState and the
        // restore* methods.
        if (dialogShowing) {
            outState.putBoolean("dialog_showing", dialogShowing)
            outState.putSerializable("submission_results_dialog_type", submissionResultsType)
            outState.putSerializable("test_score_view_mode", testScoreViewMode)

            // Exactly one submission is serialized under the shared submission_results key. The
            // results type chooses which one, so the matching restore method can parse it.
            when (submissionResultsType) {
                SubmissionResultsType.REVIEWABLE_FAILED, SubmissionResultsType.REVIEWABLE_PASSED -> {
                    outState.putString("submission_results", gson.toJson(reviewedSubmission))
                }
                SubmissionResultsType.NOT_REVIEWABLE_FAILED, SubmissionResultsType.NOT_REVIEWABLE_PASSED -> {
                    outState.putString("submission_results", gson.toJson(submission))
                }
            }
        }
        outState.putBoolean("in_timer_expired_loading_view", inTimerExpiredLoadingView)
        outState.putBoolean("timer_did_expire", timerDidExpire)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Runs after onCreate, so the dialog or the timer-expired state is rebuilt on top of the
        // new views. A restored dialog takes priority, and showing it clears
        // inTimerExpiredLoadingView anyway.
        dialogShowing = savedInstanceState.getBoolean("dialog_showing", false)
        timerDidExpire = savedInstanceState.getBoolean("timer_did_expire", false)
        inTimerExpiredLoadingView = savedInstanceState.getBoolean("in_timer_expired_loading_view", false)

        if (dialogShowing) {
            restoreDialog(savedInstanceState)
        } else if (inTimerExpiredLoadingView) {
            startTimerExpired()
        }
    }

    private fun restoreDialog(savedInstanceState: Bundle) {
        // These casts rely on the values having been written, which onSaveInstanceState does
        // whenever dialog_showing is true.
        submissionResultsType = savedInstanceState.getSerializable("submission_results_dialog_type") as SubmissionResultsType
        testScoreViewMode = savedInstanceState.getSerializable("test_score_view_mode") as TestScoreViewMode
        when (submissionResultsType) {
            SubmissionResultsType.REVIEWABLE_PASSED -> {
                restoreReviewablePassed(savedInstanceState)
            }
            SubmissionResultsType.REVIEWABLE_FAILED -> {
                restoreReviewableFailed(savedInstanceState)
            }
            SubmissionResultsType.NOT_REVIEWABLE_PASSED -> {
                restoreNotReviewablePassed(savedInstanceState)
            }
            SubmissionResultsType.NOT_REVIEWABLE_FAILED -> {
                restoreNotReviewableFailed(savedInstanceState)
            }
        }
    }

    private fun restoreNotReviewableFailed(savedInstanceState: Bundle) {
        // A missing JSON string throws IllegalStateException through error(). Otherwise Gson
        // rebuilds the Submission and the dialog is shown again, which sets dialogShowing once
        // more.
        val resultsBundle = savedInstanceState.getString("submission_results")
                ?: error("Missing Data: submission_results")

        submission = gson.fromJson(resultsBundle, Submission::class.java)

        showNotReviewableFailedDialog(submission, testScoreViewMode)
    }

    private fun restoreNotReviewablePassed(savedInstanceState: Bundle) {
        val resultsBundle = savedInstanceState.getString("submission_results")
                ?: error("Missing Data: submission_results")

        submission = gson.fromJson(resultsBundle, Submission::class.java)

        showNotReviewablePassedDialog(submission, testScoreViewMode)
    }

    private fun restoreReviewableFailed(savedInstanceState: Bundle) {
        val resultsBundle = savedInstanceState.getString("submission_results")
                ?: error("Missing Data: submission_results")

        // Reviewable types parse a ReviewedSubmission, so GradedTestActivity can still be opened
        // from the rebuilt dialog.
        reviewedSubmission = gson.fromJson(resultsBundle, ReviewedSubmission::class.java)

        showReviewableFailedDialog(reviewedSubmission, testScoreViewMode)
    }

    private fun restoreReviewablePassed(savedInstanceState: Bundle) {
        val resultsBundle = savedInstanceState.getString("submission_results")
                ?: error("Missing Data: submission_results")

        reviewedSubmission = gson.fromJson(resultsBundle, ReviewedSubmission::class.java)

        showReviewablePassedDialog(reviewedSubmission, testScoreViewMode)
    }

    // endregion

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled by returning true. Only home has an effect, and it
        // goes through onBackPressed so the timer-expired rule applies.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * Implemented inline in showQuestions and handed to ReviewQuestionAdapter. onQuestionSelected
     * ends this activity with the position as its result.
     */
    interface OnQuestionSelectedListener {
        fun onQuestionSelected(position: Int)
    }

    // region Companion

    companion object {
        /**
         * Intent extra keys: openGradedTest writes the first two, and onCreate reads
         * EXTRA_TIMER_EXPIRED.
         */
        const val EXTRA_TEST_NAME = "extra_test_name"
        const val EXTRA_REVIEWED_RESULTS_BUNDLE = "reviewed_submission_extra"

        const val RESULT_EXTRA_QUESTION_ID = "result_extra_question_id"
        const val EXTRA_TIMER_EXPIRED = "extra_timer_expired"

        /**
         * Request code used when opening GradedTestActivity.
         */
        const val REQUEST_VIEW_RESULTS = 100

        /**
         * Two distinct result codes: 20 carries a selected question position back, and 110 signals
         * that the test flow is finished and is passed up through onActivityResult.
         */
        const val RESULT_FINISHED_TEST = 20
        const val RESULT_TEST_FINISHED = 110
    }

    // endregion
}
