/*
 * Drives the app's own screens to reach and begin the briefing's test, and runs the queued answer
 * upload when a test asks for it. intro() opens the document and returns the intro view, and
 * begin() takes that view through the start button and the warning dialog to the question screen,
 * so the two run in that order. sendAnswer() and press() serve later steps on that screen. rows()
 * lays a list out so that its rows exist to be read. Every step waits through ViewerSteps.waitFor
 * or AppStart.settle rather than assuming the screen is ready.
 */
package com.melrolio.android.melrolio.testtaking

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.viewer.TestBeginFragment
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.ui.activities.document.ViewerSteps
import com.melrolio.android.melrolio.ui.activities.test.ClosedBookTestActivity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The way to the Fire Safety Test (test-fire, 3 questions, 10 minutes) that the audio document "Fire Safety
 * Briefing" carries: alice opens the document from browse (ViewerSteps), presses the requirement
 * bar's "Take test" for the intro, and begins the test after its timed-test warning.
 */
object QuizSteps {
    /** The app's test repository (the signed-in app's container). */
    val tests get() = (RuntimeEnvironment.getApplication() as DIAware).di.direct.instance<TestSubmissionRepository>()

    /** The intro of the test in the viewer's requirement panel. */
    fun intro(): View {
        val viewer = ViewerSteps.open("Policies", "Safety", "Fire Safety Briefing")
        val takeTest = viewer.findViewById<Button>(R.id.requirement_button)
        // The requirement button can carry other labels, so the click waits until it reads
        // take-test.
        ViewerSteps.waitFor("the take-test button") {
            takeTest.isShown && takeTest.text == viewer.getString(R.string.document_requirement_button_take_test)
        }
        takeTest.performClick()
        // Waiting for the fragment's view, not only the fragment, lets requireView below succeed.
        ViewerSteps.waitFor("the test intro") { viewer.supportFragmentManager.findFragmentByTag("TestBeginFragment")?.view != null }
        return (viewer.supportFragmentManager.findFragmentByTag("TestBeginFragment") as TestBeginFragment).requireView()
    }

    /** Begins the test from its intro: the question screen, once it shows the first question's choices. */
    fun begin(intro: View): ClosedBookTestActivity {
        intro.findViewById<View>(R.id.begin_test_button).performClick()
        // Settling lets the timed-test warning appear. It is a platform AlertDialog, unlike the
        // appcompat dialogs press() handles, and its positive button begins the test.
        AppStart.settle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The cast fails if any screen other than the question screen follows.
        val test = AppStart.follow(intro.context as Activity) as ClosedBookTestActivity
        // A missing list counts as zero rows, so the wait goes on until a choice row is laid out.
        ViewerSteps.waitFor("the first question") { test.findViewById<RecyclerView>(R.id.question_answer_recycler_view)?.childCount ?: 0 > 0 }
        return test
    }

    /**
     * Runs the answer work the app queued on WorkManager for the submission, as WorkManager does once its
     * constraint (a network) is met: here, now; returns once it has ended.
     */
    fun sendAnswer(submissionId: String) {
        // The cast reaches the processor and startWork, which the public WorkManager type does not
        // offer.
        val workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication()) as WorkManagerImpl
        // The work is unique by submission id; singleOrNull gives null while none, or more than
        // one, is enqueued.
        val queued = { workManager.getWorkInfosForUniqueWork(submissionId).get().singleOrNull { it.state == WorkInfo.State.ENQUEUED } }
        ViewerSteps.waitFor("the answer work") { queued() != null }
        val work = queued()!!.id.toString()
        val ended = AtomicBoolean()
        // The listener is added before the work starts, so an end that comes quickly is not
        // missed.
        workManager.processor.addExecutionListener { id, _ -> if (id == work) ended.set(true) }
        workManager.startWork(work)
        ViewerSteps.waitFor("the answer work to end") { ended.get() }
    }

    /** Presses the latest dialog's button (BUTTON_POSITIVE, BUTTON_NEGATIVE) of an appcompat AlertDialog. */
    fun press(button: Int) {
        AppStart.settle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        (dialog as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        // Settling after the click lets whatever the button triggers run before the caller checks.
        AppStart.settle()
    }

    /** The rows of a list, laid out on a phone-sized screen. */
    fun RecyclerView.rows(): List<View> {
        // The list is exactly 1080 px wide and at most 4000 px high, so rows past that height are
        // not laid out and are not returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map(::getChildAt)
    }
}
