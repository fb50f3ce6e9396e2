/*
 * Shows a test's preview screen and lets the user start the test or open a review of their last
 * graded submission. The test preview and document come in as Gson JSON in the fragment arguments
 * and are parsed again on every access. When the view is created, the fragment subscribes to its
 * own action stream and then asks the presenter to show the preview and start the test. The
 * presenter sends TestViewAction values through dispatch into a BehaviorSubject that is observed
 * on the main thread, and onViewAction turns each one into a UI change, a dialog or an activity
 * launch. Button clicks call back into the presenter, and the loading toggles swap a button's
 * label for a progress bar.
 */
package com.melrolio.android.melrolio.document.viewer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import com.melrolio.android.melrolio.models.ccmp.test.test.TestStatus
import com.melrolio.android.melrolio.presenter.document.TestBeginModule
import com.melrolio.android.melrolio.presenter.document.TestBeginPresenter
import com.melrolio.android.melrolio.testtaking.TestView as TestBeginView
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.BeginTest
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.ClearTestForm
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.NotifyUserOfActiveTest
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.SetAllottedTime
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.SetNumQuestions
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.SetTakeTestButtonText
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.SetTestDescription
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.SetTestTitle
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.ShowPreviousSubmission
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.ShowTestIntro
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.ToggleBeginTestLoading
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction.ToggleReviewSubmissionLoading
import com.melrolio.android.melrolio.ui.activities.document.DocumentViewerActivity
import com.melrolio.android.melrolio.ui.activities.test.ClosedBookTestActivity
import com.melrolio.android.melrolio.ui.activities.test.GradedTestActivity
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.util.bindFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class TestBeginFragment : MvpFragment<TestBeginView, TestBeginPresenter>(), TestBeginView {

  override val emptyContext: DI.Module
    get() = TestBeginModule.module

  override val presenter: TestBeginPresenter by instance()

  /**
   * Set only by setTakeTestButtonText; setTakeTestLoading(false) reads it to restore the label, so
   * a SetTakeTestButtonText action must arrive before any loading is switched off, or the lateinit
   * access throws.
   */
  private lateinit var takeTestButtonText: String

  private val gson: Gson by instance()

  /**
   * Parses the JSON again on every read, so each access returns a new TestPreview; it throws if
   * the fragment was not created through newInstance.
   */
  private val testPreview: TestPreview
    get() {
      val testPreviewJson = arguments?.getString("extra_test_preview")
        ?: throw Exception("Missing Argument: EXTRA_TEST_PREVIEW")
      return gson.fromJson(testPreviewJson, TestPreview::class.java)
    }

  private val document: Document
    get() {
      val documentJson = arguments?.getString("extra_document")
        ?: throw Exception("Missing Argument: EXTRA_DOCUMENT")
      return gson.fromJson(documentJson, Document::class.java)
    }

  companion object factory {
    /**
     * The argument keys written here must match the ones read by the testPreview and document
     * getters, and the same Gson setup should be used on both sides.
     */
    fun newInstance(gson: Gson, testPreview: TestPreview, document: Document): TestBeginFragment {
      val instance = TestBeginFragment()

      val args = Bundle()
      args.putString("extra_test_preview", gson.toJson(testPreview))
      args.putString("extra_document", gson.toJson(document))
      instance.arguments = args

      return instance
    }
  }

  private val scheduler = AndroidSchedulers.mainThread()
  /**
   * A BehaviorSubject keeps only the latest action and replays it to a new subscriber, so after
   * the view is recreated the last action is applied to the new views.
   */
  private val viewActionSubject = BehaviorSubject.create<TestBeginView.TestViewAction>()
  /**
   * clear() in onDestroyView disposes the subscription but leaves the container usable, so
   * onViewCreated can add a fresh one each time.
   */
  private val disposables = CompositeDisposable()

  private val takeTestButton: Button by bindFragmentView(R.id.begin_test_button)
  private val testNameView: TextView by bindFragmentView(R.id.test_name)
  private val testDescriptionView: TextView by bindFragmentView(R.id.test_description)
  private val questionsView: TextView by bindFragmentView(R.id.questions)
  private val allottedTimeView: TextView by bindFragmentView(R.id.allotted_time)
  private val takeTestProgressBar: ProgressBar by bindFragmentView(R.id.begin_test_progress_bar)
  private val reviewTestProgressBar: ProgressBar by bindFragmentView(R.id.review_test_progress_bar)
  private val reviewTestButton: Button by bindFragmentView(R.id.review_test_button)

  override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_test_begin, parent, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Subscribes before calling the presenter; actions dispatched earlier would be lost except the
    // most recent, which the subject retains.
    disposables.add(subscribeViewActions())

    presenter.showTestPreview(testPreview)
    presenter.startTest(testPreview.test)

    setupListeners()

    // MULTIPLY by white keeps the drawable's own colours, tinting the spinner that replaces the
    // begin button's label while it loads.
    takeTestProgressBar.indeterminateDrawable.setColorFilter(
        PorterDuffColorFilter(
            ContextCompat.getColor(view.context, R.color.white),
            PorterDuff.Mode.MULTIPLY
        )
    )

    reviewTestProgressBar.indeterminateDrawable.setColorFilter(
        PorterDuffColorFilter(
            ContextCompat.getColor(view.context, R.color.white),
            PorterDuff.Mode.MULTIPLY
        )
    )
  }

  /**
   * Can be called from any thread; the subscription's observeOn moves handling to the main thread
   * before any view is touched.
   */
  override fun dispatch(viewAction: TestBeginView.TestViewAction) {
    viewActionSubject.onNext(viewAction)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops action delivery once the views are gone; the subject itself lives as long as the
    // fragment.
    disposables.clear()
  }

  private fun showReviewTestButton() {
    reviewTestButton.visibility = VISIBLE
  }

  private fun subscribeViewActions(): Disposable {
    return viewActionSubject
      .observeOn(scheduler)
      .subscribe(this::onViewAction)
  }

  private fun setupListeners() {
    takeTestButton.setOnClickListener {
      // Loading is switched on before the dialog or presenter call, so the button ignores repeated
      // taps in the meantime.
      setTakeTestLoading(true)
      beginTest()
    }
    reviewTestButton.setOnClickListener {
      // The review button only becomes visible after a ShowTestIntro action; the presenter reports
      // progress through ToggleReviewSubmissionLoading and the result through
      // ShowPreviousSubmission.
      presenter.loadReviewedSubmission(testPreview.test.id, testPreview.lastSubmission.id)
    }
  }

  private fun beginTest() {
    // A test that is not already in progress asks for confirmation first, since it is timed.
    if (testPreview.submissionStatus != TestStatus.IN_PROGRESS) {
      // Choosing to continue calls the presenter and then dismisses the dialog, which fires the
      // dismiss listener and turns loading off again; the presenter can switch it back on with
      // ToggleBeginTestLoading.
      AlertDialog.Builder(context)
          .setTitle(getString(R.string.test_timed_title))
          .setMessage(getString(R.string.test_timed_message))
          .setPositiveButton(getString(R.string.test_continue)) { di, _ ->
            presenter.onTestSelected(testPreview, document.documentRevisionId)
            di.dismiss()
          }
          .setNegativeButton(getString(R.string.test_go_back), GoBackClickListener)
          .setOnDismissListener { setTakeTestLoading(false) }
          .show()
    } else {
      // No dialog in this branch, so the spinner stays until the presenter sends an action that
      // clears it.
      presenter.onTestSelected(testPreview, document.documentRevisionId)
    }
  }

  /**
   * Shown when another test is already active; accepting reopens DocumentViewerActivity for that
   * document with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of that activity in the task is
   * brought forward and the activities above it are closed.
   */
  private fun showContinueTestDialog(documentId: String) {
    // Turns the begin button's loading off first, because this dialog has no dismiss listener to
    // restore it.
    setTakeTestLoading(false)

    AlertDialog.Builder(context)
        .setTitle(getString(R.string.test_continue_test_title))
        .setMessage(getString(R.string.test_continue_test_message))
        .setPositiveButton(getString(R.string.global_yes)) { di, _ ->
          val intent = Intent(context, DocumentViewerActivity::class.java)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              .putExtra("document_id", documentId)
          startActivity(intent)

          di.dismiss()
        }
        .setNegativeButton(getString(R.string.global_no), NoClickListener)
        .show()
  }

  /**
   * Each action type goes to exactly one handler, and every handler runs on the main thread.
   */
  private fun onViewAction(viewAction: TestBeginView.TestViewAction) {
    when (viewAction) {
      is SetTestTitle -> setTestName(viewAction.title)
      is SetNumQuestions -> setQuestionsCount(viewAction.numQuestions)
      is SetAllottedTime -> setAllottedTime(viewAction.allottedTime)
      is SetTestDescription -> setDescription(viewAction.description)
      is SetTakeTestButtonText -> setTakeTestButtonText(viewAction.buttonText)
      is ClearTestForm -> openClosedBookTest()
      is NotifyUserOfActiveTest -> showContinueTestDialog(viewAction.activeTestDocumentId)
      is ShowTestIntro -> showReviewTestButton()
      is ShowPreviousSubmission -> openGradedTest(viewAction.reviewedSubmission)
      is ToggleReviewSubmissionLoading -> setReviewTestLoading(viewAction.isLoading)
      is ToggleBeginTestLoading -> setTakeTestLoading(viewAction.isLoading)
      is BeginTest -> showLoadError()
    }
  }

  /**
   * The closed-book test receives the test name and the document re-serialized as JSON, and is
   * started with request code 110.
   */
  private fun openClosedBookTest() {
    startActivityForResult(
        Intent(context, ClosedBookTestActivity::class.java)
            .putExtra("extra_test_name", testPreview.test.name)
            .putExtra("extra_document", gson.toJson(document)),
        110
    )

    // Must run right after the activity is started for the slide-in and slide-out animation to
    // replace the default transition.
    requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
  }

  private fun setAllottedTime(allottedTime: String) {
    allottedTimeView.text = allottedTime
  }

  private fun setQuestionsCount(numQuestions: String) {
    questionsView.text = numQuestions
  }

  private fun setTakeTestButtonText(buttonText: String) {
    takeTestButton.text = buttonText
    takeTestButtonText = buttonText
  }

  private fun setDescription(description: String) {
    testDescriptionView.text = description
  }

  private fun setTestName(title: String) {
    testNameView.text = title
  }

  private fun showLoadError() {
    AlertDialog.Builder(context)
        .setTitle(getString(R.string.general_error_title))
        .setMessage(getString(R.string.general_error_load_test_failure_message))
        .setPositiveButton(R.string.global_okay, OkClickListener)
        .show()
  }

  /**
   * Passes the reviewed submission as JSON together with the test name; it is started without a
   * request code, so no result comes back here.
   */
  private fun openGradedTest(reviewedSubmission: ReviewedSubmission) {
    val intent = Intent(context, GradedTestActivity::class.java)
    intent.putExtra("reviewed_submission_extra", gson.toJson(reviewedSubmission))
    intent.putExtra("extra_test_name", testPreview.test.name)
    startActivity(intent)
  }

  /**
   * While loading, the label is blanked so only the spinner shows and taps are ignored; the label
   * is then restored from takeTestButtonText, the last text the presenter supplied.
   */
  private fun setTakeTestLoading(isLoading: Boolean) {
    if (isLoading) {
      takeTestButton.isClickable = false
      takeTestProgressBar.visibility = VISIBLE
      takeTestButton.text = ""
    } else {
      takeTestButton.isClickable = true
      takeTestProgressBar.visibility = View.GONE
      takeTestButton.text = takeTestButtonText
    }
  }

  /**
   * Unlike the begin button, the label is restored from a fixed string resource, so no earlier
   * action is needed.
   */
  private fun setReviewTestLoading(isLoading: Boolean) {
    if (isLoading) {
      reviewTestButton.isClickable = false
      reviewTestProgressBar.visibility = VISIBLE
      reviewTestButton.text = ""
    } else {
      reviewTestButton.isClickable = true
      reviewTestProgressBar.visibility = View.GONE
      reviewTestButton.text = getString(R.string.test_review_test)
    }
  }

  /**
   * This listener and the two below only dismiss the dialog; as stateless objects they hold no
   * reference to the fragment.
   */
  private object OkClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
      di.dismiss()
    }
  }

  private object NoClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
      di.dismiss()
    }
  }

  private object GoBackClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
      di.dismiss()
    }
  }
}
