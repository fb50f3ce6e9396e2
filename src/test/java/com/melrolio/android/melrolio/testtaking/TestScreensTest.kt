package com.melrolio.android.melrolio.testtaking

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.DocumentAPI
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.TestAPI
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.document.viewer.TestBeginFragment
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.ui.activities.test.ClosedBookTestActivity
import com.melrolio.android.melrolio.ui.activities.test.GradedTestActivity
import com.melrolio.android.melrolio.ui.activities.test.ReviewQuestionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The test screens against the stand-in: the intro and its questions, the graded results and a reviewed question. */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuizTestApp::class)
class TestScreensTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication() as QuizTestApp
    private val tests get() = app.di.direct.instance<TestSubmissionRepository>()

    @Before
    fun start() {
        standIn = StandIn()
        standIn.signIn("alice", "Alice#2024")
        QuizTestApp.standIn = standIn
    }

    @After
    fun stop() {
        QuizTestApp.standIn = null
        standIn.stop()
    }

    @Test
    fun theIntroShowsTheTestAndBeginningItShowsTheQuestionsWithTheirChoices() {
        val document = standIn.api<DocumentAPI>().getDocument("d-briefing").ok().data!!
        val preview = tests.loadTestPreview("test-fire", "r-briefing-1").blockingGet()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TestBeginFragment.factory.newInstance(standIn.gson, preview, document)).commitNow()
        idle()
        assertEquals(listOf("Fire Safety Test", "3", "10 mins"),
            listOf(R.id.test_name, R.id.questions, R.id.allotted_time).map { host.findViewById<TextView>(it).text.toString() })

        host.findViewById<View>(R.id.begin_test_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val started = until { shadowOf(host).nextStartedActivity }
        assertEquals(ClosedBookTestActivity::class.java.name, started.component!!.className)
        assertEquals("InProgress", tests.submission!!.status)

        val test = Robolectric.buildActivity(ClosedBookTestActivity::class.java, started).setup().get()
        until { test.findViewById<RecyclerView>(R.id.question_answer_recycler_view)?.takeIf { it.childCount > 0 } }
        assertEquals("Where do staff gather after an evacuation?", test.findViewById<TextView>(R.id.question_description).text.toString())
        assertEquals(listOf("The car park, assembly point A", "The cafeteria", "Their own cars"),
            test.findViewById<RecyclerView>(R.id.question_answer_recycler_view).rows().map { it.findViewById<TextView>(R.id.answer_text).text.toString() })
    }

    @Test
    fun theGradedResultsMarkRightAndWrongAndAReviewedQuestionShowsTheChosenAndTheRightAnswer() {
        val api = standIn.api<TestAPI>()
        val submission = api.createNewSubmission("test-fire", DocumentRevisionBody("r-briefing-1")).ok().data!!
        api.submitAnswers("test-fire", submission.id, listOf(AnswerBody("q-1", mutableListOf(2)), AnswerBody("q-2", mutableListOf(2)),
            AnswerBody("q-3", mutableListOf(1)))).ok()
        api.submitTest("test-fire", submission.id).ok()
        tests.test = tests.loadTest("test-fire", "r-briefing-1").blockingGet()
        val reviewed = tests.getReviewedSubmission("test-fire", submission.id).blockingGet()

        val graded = Robolectric.buildActivity(GradedTestActivity::class.java, Intent(app, GradedTestActivity::class.java)
            .putExtra("reviewed_submission_extra", standIn.gson.toJson(reviewed))).setup().get()
        idle()
        assertEquals(listOf(app.getString(R.string.test_passed), "2 / 3", "67%"),
            listOf(R.id.status, R.id.correct_answers, R.id.score).map { graded.findViewById<TextView>(it).text.toString() })
        val rows = graded.findViewById<RecyclerView>(R.id.questions_recycler_view).rows()
        assertEquals(listOf(R.drawable.ic_clear_white_24dp, R.drawable.ic_done_white_24dp, R.drawable.ic_done_white_24dp),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.is_correct_icon).drawable).createdFromResId })

        rows[0].findViewById<View>(R.id.background).performClick()
        val review = Robolectric.buildActivity(ReviewQuestionActivity::class.java, shadowOf(graded).nextStartedActivity).setup().get()
        idle()
        val choices = review.findViewById<RecyclerView>(R.id.question_answer_recycler_view).rows()
        assertEquals(listOf(false, true, false), choices.map { it.findViewById<RadioButton>(R.id.radio_button).isChecked })
        assertEquals(listOf(true, false, false), choices.map {
            (it.findViewById<View>(R.id.background).background as? android.graphics.drawable.ColorDrawable)?.color == app.getColor(R.color.light_green)
        })
    }

    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map(::getChildAt)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [value] gives something (the app answers on the main thread after a network call). */
    private fun <T : Any> until(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            value()?.let { return it }
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
