/*
 * Takes a document's test twice as one user, moving a submission through create, answer, submit
 * and review, in that order. The first attempt fails, and its review reveals the correct choices.
 * The second attempt passes, after which the revision the test guards can be signed and its task
 * disappears. Once an attempt is submitted it refuses further answers, and once the test is passed
 * no new attempt can be created.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.test.TestStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** A test taken twice: graded from the answers, reviewed, and then the document it guards can be signed. */
class QuizApiTest : StandInTest() {
    @Before
    fun signIn() {
        standIn.signIn("alice", "Alice#2024")
    }

    @Test
    fun testApiGradesSubmissionsFromTheirAnswers() {
        val api = standIn.api<TestAPI>()
        val test = api.getTest("test-fire", "r-briefing-1").ok().data!!
        // The test has three questions and allows two attempts, and both are used below.
        assertEquals(listOf(3, 2), listOf(test.questionCount, test.callingContext!!.attemptsLeft))
        assertEquals(TestStatus.AWAITING_START, api.previewTest("test-fire", "document", "r-briefing-1").ok().data!!.submissionStatus)
        val revisions = standIn.api<DocumentRevisionAPI>()
        // Signing before the test is passed is refused with 409.
        assertEquals(409, revisions.signDocumentRevision("d-briefing", "r-briefing-1").status())

        val first = api.createNewSubmission("test-fire", DocumentRevisionBody("r-briefing-1")).ok().data!!
        // An open attempt never marks any choice as correct.
        assertTrue(first.questions.flatMap { it.answerChoices }.none { it.isCorrectChoice })
        // Each answer lists the chosen ids for one question; only one of these three answers is
        // right.
        api.submitAnswers("test-fire", first.id, listOf(AnswerBody("q-1", mutableListOf(2)), AnswerBody("q-2", mutableListOf(1)), AnswerBody("q-3", mutableListOf(1)))).ok()
        assertEquals(listOf(2), api.getCurrentSubmission("test-fire", first.id).ok().data!!.questions[0].answerChoices.filter { it.selected }.map { it.id })
        val failed = api.submitTest("test-fire", first.id).ok().data!!
        assertEquals(listOf(false, 1), listOf(failed.passed, failed.correctCount))
        val review = api.getReviewedSubmission("test-fire", first.id).ok().data!!
        // One correct answer out of three questions gives a score of 33.
        assertEquals(33, review.score)
        assertEquals(listOf(1), review.questions[0].answerChoices.filter { it.isCorrectChoice }.map { it.id })
        // Once an attempt has been submitted it is closed, and new answers get 409.
        assertEquals(409, api.submitAnswers("test-fire", first.id, listOf(AnswerBody("q-1", mutableListOf(1)))).status())

        val second = api.createNewSubmission("test-fire", DocumentRevisionBody("r-briefing-1")).ok().data!!
        api.submitAnswers("test-fire", second.id, listOf(AnswerBody("q-1", mutableListOf(1)), AnswerBody("q-2", mutableListOf(2)), AnswerBody("q-3", mutableListOf(1)))).ok()
        assertEquals(listOf(true, 3), api.submitTest("test-fire", second.id).ok().data!!.let { listOf(it.passed, it.correctCount) })
        assertEquals(TestStatus.PASSED, api.previewTest("test-fire", "document", "r-briefing-1").ok().data!!.submissionStatus)
        // After a pass, no further attempt may be created.
        assertEquals(409, api.createNewSubmission("test-fire", DocumentRevisionBody("r-briefing-1")).status())
        revisions.signDocumentRevision("d-briefing", "r-briefing-1").ok()
        // Signing removes the briefing's task, leaving only the handbook's.
        assertEquals(listOf("Sign Staff Handbook"), standIn.api<TaskAPI>().getTasksObservable("never").ok().data!!.map { it.name })
    }
}
