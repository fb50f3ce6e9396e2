/*
 * Runs a timed test: a document passed as JSON in the fragment arguments is decoded and given to
 * the presenter to start the test, and its questions are shown one per page in a pager. The
 * presenter sends view actions and timer actions through dispatch and handleTimer into two
 * behavior subjects, which are observed on the main thread from onViewCreated until onDestroyView.
 * Timer ticks reveal and fill the countdown label, and a stop action opens the document viewer,
 * deferred to the next resume if the fragment is not resumed at that moment. The viewer's result
 * code is passed to the host activity, which then finishes.
 */
package com.melrolio.android.melrolio.document.viewer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.ui.activities.document.startDocumentViewerForResult
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.presenter.document.TestPresenter as TestRootPresenter
import com.melrolio.android.melrolio.presenter.document.testRootModule
import com.melrolio.android.melrolio.testtaking.TestTakingView as TestRootView
import com.melrolio.android.melrolio.testtaking.TimerView as TestTimerView
import com.melrolio.android.melrolio.util.bindFragmentView
import com.melrolio.android.melrolio.util.dpToPx
import com.melrolio.android.melrolio.util.pairWithGson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.instance

class TestRootFragment : MvpFragment<TestRootView, TestRootPresenter>(), TestRootView {

    companion object {

        /**
         * The document is stored as JSON under "document_root"; the document property reads that
         * same key back, so the two must stay in step.
         */
        fun newInstance(gson: Gson, document: Document): TestRootFragment = TestRootFragment().apply {
            Bundle().apply {
                putString("document_root", gson.toJson(document))
            }.also { arguments = it }
        }
    }

    private val questionViewPager: ViewPager by bindFragmentView(R.id.test_question_pager)
    private val testTimer: TextView by bindFragmentView(R.id.timer)
    override val presenter: TestRootPresenter by instance()
    private val gson: Gson by instance()
    private val disposables = CompositeDisposable()

    /**
     * A BehaviorSubject replays only its latest action, so an action dispatched before the
     * subscription in onViewCreated still arrives, though earlier ones do not.
     */
    private val viewActionSubject: BehaviorSubject<TestRootView.ViewAction> = BehaviorSubject.create()
    private val timerActionSubject: BehaviorSubject<TestTimerView.TimerAction> = BehaviorSubject.create()

    private lateinit var questionPagerAdapter: QuestionPagerAdapter

    /**
     * Set when the timer stops while the fragment is not resumed, and consumed in onResume.
     */
    private var navigateWhenResumed = false
    /**
     * Set in onSaveInstanceState; while true, onDestroyView does not call stopTimer on the
     * presenter.
     */
    private var outStateSaved = false

    override val emptyContext get() = testRootModule

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_test_root, container, false)

    /**
     * The JSON is decoded again on every read, so each access yields a new Document; a missing key
     * throws IllegalStateException.
     */
    private val document: Document
        get() {
            val (bundle, gson) = arguments.pairWithGson(gson)
            val documentJson = checkNotNull(bundle.getString("document_root")) {
                "Missing required extra document_root"
            }
            return gson.fromJson(documentJson, Document::class.java)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribing before startTest means every action the presenter emits while starting is
        // observed, not just the last one the subjects would replay.
        disposables.addAll(subscribeToViewActions(), subscribeToTimerActions())
        presenter.apply {
            startTest(document)
            showOpenBookMenu()
        }
    }

    override fun dispatch(viewAction: TestRootView.ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun handleTimer(timerAction: TestTimerView.TimerAction) {
        timerActionSubject.onNext(timerAction)
    }

    private class QuestionPagerAdapter(
            fm: FragmentManager,
            private val submission: Submission
    ): FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Questions are sorted by their order field, so pager positions follow that order; for
         * example, orders 3, 1, 2 put the order-1 question at position 0.
         */
        private val questions: java.util.ArrayList<Question> = java.util.ArrayList<Question>(submission.questions.size).also {
            it.addAll(submission.questions.sortedBy { question -> question.order })
        }

        /**
         * Each page is built from the question's id, its position and the total page count.
         */
        override fun getItem(position: Int): Fragment = TestQuestionFragment.create(questions[position].id, position, count)

        override fun getCount(): Int = submission.questionCount
    }

    /**
     * Whatever request returns, its result code is handed to the host activity, which finishes;
     * the request code and data are not read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.also {
            it.setResult(resultCode)
            it.finish()
        }
    }

    private fun subscribeToTimerActions(): Disposable = timerActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onTimerAction)

    private fun subscribeToViewActions(): Disposable = viewActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onViewAction)

    private fun onTimerAction(timerAction: TestTimerView.TimerAction) {
        when(timerAction) {
            is TestTimerView.TimerAction.SetTimer -> {
                showTimeRemaining(timerAction.timeRemaining)
            }
            is TestTimerView.TimerAction.StopTimer -> {
                openDocumentAfterTimerExpiry()
            }
        }
    }

    private fun onViewAction(viewAction: TestRootView.ViewAction) {
        when(viewAction) {
            is TestRootView.ViewAction.SetTestPosition -> {
                scrollToQuestion(viewAction.index)
            }
            is TestRootView.ViewAction.SetSubmission -> {
                showSubmission(viewAction.submission)
            }
            is TestRootView.ViewAction.Dismiss -> {
                scrollToNextQuestion()
            }
        }
    }

    /**
     * A Dismiss action advances one page with animation, for example from page 2 to page 3.
     */
    private fun scrollToNextQuestion() {
        questionViewPager
                .apply {
                    currentItem
                            .inc()
                            .let { setCurrentItem(it, true) }
                }
    }

    private fun showSubmission(submission: Submission) {
        // Setting the limit to the question count keeps every question page in memory instead of
        // recreating pages on swipe.
        questionViewPager.offscreenPageLimit = submission.questionCount
        questionPagerAdapter = QuestionPagerAdapter(childFragmentManager, submission)
        questionViewPager.adapter = questionPagerAdapter
        questionPagerAdapter.notifyDataSetChanged()
        // Each page selection logs a test event through the presenter.
        questionViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                presenter.logTestEvent()
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        // Starts with a top margin; showTimeRemaining drops it when the timer label first becomes
        // visible.
        applyPagerLayout(false)
    }

    private fun scrollToQuestion(index: Int) = questionViewPager.setCurrentItem(index, true)

    private fun showTimeRemaining(timeRemaining: String) {
        // Only the first tick after the label is hidden changes visibility and layout; later ticks
        // just update the text.
        if (testTimer.visibility == android.view.View.GONE) {
            testTimer.visibility = android.view.View.VISIBLE
            applyPagerLayout(true)
        }
        testTimer.text = timeRemaining
    }

    private fun applyPagerLayout(ignoreTop: Boolean) {
        // With 20dp as the margin, pages are 10dp apart, the sides and bottom get 20dp of padding,
        // and the top gets 0 or 20dp.
        val margin = 20.dpToPx
        val topMargin = if(ignoreTop) 0 else margin
        val pageMargin = margin / 2
        questionViewPager.pageMargin = pageMargin
        questionViewPager.setPadding(margin, topMargin, margin, margin)
    }

    private fun openDocumentAfterTimerExpiry() {
        // Starting the viewer before the fragment can navigate is avoided; the flag below defers
        // it to the next resume, where onResume retries.
        if(isResumed) {
            val activity = requireActivity()
            startDocumentViewerForResult(activity, document.id) {
                putExtra("extra_timer_expired", true)
            }
            // Applies a slide transition to the viewer launch.
            activity?.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        } else {
            // Navigation happens once the fragment is resumed again
            navigateWhenResumed = true
        }
    }

    override fun onDestroyView() {
        if (!outStateSaved) {
            presenter.stopTimer()
        }
        // clear disposes the subscriptions but leaves the container usable, so onViewCreated can
        // add new ones if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Timer observation runs only while resumed: it stops here and restarts in onResume.
     */
    override fun onPause() {
        super.onPause()
        presenter.stopTimerObservation()
    }

    override fun onResume() {
        super.onResume()
        // The deferred navigation runs only when the presenter reports the test is not in
        // progress; the flag is reset first so that openDocumentAfterTimerExpiry can set it again
        // if it defers once more.
        if (navigateWhenResumed && !presenter.isInProgress) {
            navigateWhenResumed = false
            openDocumentAfterTimerExpiry()
        }
        // This pairs with stopTimerObservation in onPause, so the timer is observed only while the
        // fragment is resumed.
        presenter.startTimerObservation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outStateSaved = true
    }
}
