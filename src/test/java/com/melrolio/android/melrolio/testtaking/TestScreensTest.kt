/*
 * Runs the question screens end to end through QuizSteps against a freshly reset server. The first
 * test reads the intro and the first question page. The second answers page by page and runs each
 * queued upload before moving on. It then checks the tracked statuses and the saved choices,
 * submits from the review screen, and reads the graded results and one reviewed question. page()
 * is the shared way to a question's view: it waits for the pager to reach the index and then finds
 * the fragment by its question number.
 */
package com.melrolio.android.melrolio.testtaking

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.viewer.TestQuestionFragment
import com.melrolio.android.melrolio.document.viewer.TestRootFragment
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionManager
import com.melrolio.android.melrolio.testtaking.QuizSteps.rows
import com.melrolio.android.melrolio.ui.activities.document.ViewerSteps
import com.melrolio.android.melrolio.ui.activities.test.ClosedBookTestActivity
import com.melrolio.android.melrolio.ui.activities.test.GradedTestActivity
import com.melrolio.android.melrolio.ui.activities.test.ReviewQuestionActivity
import com.melrolio.android.melrolio.ui.activities.test.TestReviewActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test taking from the program's start: alice opens the Fire Safety Briefing from browse and takes the test it
 * carries: the intro, the questions with their choices, answers sent through the app's worker, a submit
 * with a question left unanswered, the graded results and a reviewed question.
 */
class TestScreensTest : AppStartTest() {

    /**
     * Each test starts from fresh server data, so a submission made by one test does not carry
     * into the next.
     */
    @Before
    fun seed() = AppStart.server!!.reset()

    @Test
    fun theIntroShowsTheTestAndBeginningItShowsTheQuestionsWithTheirChoices() {
        val intro = QuizSteps.intro()
        assertEquals(listOf("Fire Safety Test", "3", "10 mins"),
            listOf(R.id.test_name, R.id.questions, R.id.allotted_time).map { intro.findViewById<TextView>(it).text.toString() })

        val test = QuizSteps.begin(intro)
        // Beginning the test creates the submission, which the repository holds as in progress.
        assertEquals("InProgress", QuizSteps.tests.submission!!.status)
        val first = page(test, 0)
        assertEquals("Where do staff gather after an evacuation?", first.findViewById<TextView>(R.id.question_description).text.toString())
        assertEquals(listOf("The car park, assembly point A", "The cafeteria", "Their own cars"),
            first.findViewById<RecyclerView>(R.id.question_answer_recycler_view).rows().map { it.findViewById<TextView>(R.id.answer_text).text.toString() })
    }

    @Test
    fun answersGoThroughTheWorkerAndASubmitWithAnUnansweredQuestionIsGradedAndReviewed() {
        val test = QuizSteps.begin(QuizSteps.intro())
        val submission = QuizSteps.tests.submission!!.id
        // q-1: the wrong choice 2, q-2: the right choice 2 ("False"), q-3 left unanswered
        for ((question, choice) in listOf(0 to 2, 1 to 2, 2 to null)) {
            val page = page(test, question)
            if (choice != null) {
                // Choices are numbered from 1 and rows from 0, so choice 2 is the second row; the
                // saved ids below bear this out.
                page.findViewById<RecyclerView>(R.id.question_answer_recycler_view).rows()[choice - 1]
                    .findViewById<View>(R.id.answer_container).performClick()
                // The upload must run before paging on, or the statuses read below could still be
                // pending.
                QuizSteps.sendAnswer(submission)
            }
            // On the last page the same button leads to the review screen that is followed below.
            page.findViewById<View>(R.id.progression_button).performClick()
            AppStart.settle()
        }
        val answers = (RuntimeEnvironment.getApplication() as DIAware).di.direct.instance<AnswerSubmissionManager>()
        assertEquals(listOf(AnswerStatus.ANSWERED, AnswerStatus.ANSWERED, AnswerStatus.UNANSWERED), answers.getAnswerStatuses(submission))
        // Sorted by order so that the three entries line up with q-1, q-2 and q-3.
        val saved = QuizSteps.tests.getCurrentSubmission("test-fire", submission).blockingGet().questions.sortedBy { it.order }
        assertEquals(listOf(listOf(2), listOf(2), emptyList<Int>()), saved.map { q -> q.answerChoices.filter { it.selected }.map { it.id } })

        val review = AppStart.follow(test) as TestReviewActivity
        review.findViewById<View>(R.id.submit_button).performClick()
        // The first positive press confirms the submit.
        QuizSteps.press(AlertDialog.BUTTON_POSITIVE)
        // 1 of 3 right, 2 needed: failed, with the review offered
        QuizSteps.press(AlertDialog.BUTTON_POSITIVE)
        val graded = AppStart.follow(review) as GradedTestActivity
        // One right answer out of three shows as 33%.
        assertEquals(listOf(graded.getString(R.string.test_failed), "1 / 3", "33%"),
            listOf(R.id.status, R.id.correct_answers, R.id.score).map { graded.findViewById<TextView>(it).text.toString() })
        val rows = graded.findViewById<RecyclerView>(R.id.questions_recycler_view).rows()
        // The unanswered q-3 is graded wrong and gets the same cross icon as the wrong q-1.
        assertEquals(listOf(R.drawable.ic_clear_white_24dp, R.drawable.ic_done_white_24dp, R.drawable.ic_clear_white_24dp),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.is_correct_icon).drawable).createdFromResId })

        rows[0].findViewById<View>(R.id.background).performClick()
        val question = AppStart.follow(graded) as ReviewQuestionActivity
        val choices = question.findViewById<RecyclerView>(R.id.question_answer_recycler_view).rows()
        // The checked radio is the choice made on q-1, the second row.
        assertEquals(listOf(false, true, false), choices.map { it.findViewById<RadioButton>(R.id.radio_button).isChecked })
        // Only the right choice, the first, has the light green background; a background that is
        // not a ColorDrawable counts as not green.
        assertEquals(listOf(true, false, false), choices.map {
            (it.findViewById<View>(R.id.background).background as? ColorDrawable)?.color == question.getColor(R.color.light_green)
        })
    }

    /** The question page at [index], after the pager has moved to it. */
    private fun page(test: ClosedBookTestActivity, index: Int): View {
        val pager = test.findViewById<ViewPager>(R.id.test_question_pager)
        // The pager must reach the index before its fragment is looked up; question numbers start
        // at 0, as the index does.
        ViewerSteps.waitFor("question ${index + 1}") { pager.currentItem == index }
        val root = test.supportFragmentManager.findFragmentByTag("TestRootFragment") as TestRootFragment
        // first throws if no fragment with that number has been created yet.
        return root.childFragmentManager.fragments.filterIsInstance<TestQuestionFragment>()
            .first { it.requireArguments().getInt(TestQuestionFragment.EXTRA_QUESTION_NUMBER) == index }.requireView()
    }
}
