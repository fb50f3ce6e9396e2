/*
 * Checks the hand-written JSON adapters through a Gson built like the app's, with only the Stag
 * factory registered. Each test reads or writes JSON for one model and asserts the mapped fields:
 * JWT claims read into the user, a served submission read and its question written back and read
 * again, and search queries written through their declared base type.
 */
package com.melrolio.android.melrolio.models

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.melrolio.android.melrolio.models.authentication.toAuthUser
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.models.ccmp.test.question.QuestionType
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.generated.Stag
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.query.DocumentSearchQuery
import com.melrolio.android.melrolio.models.search.query.TestQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The hand-written adapters, reached the way the app's Gson reaches them: through the Stag factory. */
class ModelJsonTest {

    /**
     * Only the Stag factory is registered, so every type is read by its generated or hand-written
     * adapter.
     */
    private val gson = GsonBuilder().registerTypeAdapterFactory(Stag.Factory()).create()

    @Test
    fun jwtClaimsFromEitherIssuerBecomeTheAuthUser() {
        // The claim keys mix two issuer namespaces in one payload; the user must take its fields
        // from either one.
        val payload = gson.fromJson(
            """{"https://accounts.melrolio.com/tnt_key":"demo","https://accounts.auth0.melrolio.net/tnt_sub":"s-9",
               "https://accounts.melrolio.com/tnt_name":"Demo Site","given_name":"Alice","email_verified":true,
               "https://accounts.melrolio.com/priv":[]}""",
            JwtPayload::class.java
        )
        // toAuthUser maps the namespaced claims onto the user's plain fields.
        val user = payload.toAuthUser()
        assertEquals("demo", user.tenantKey)
        assertEquals("s-9", user.tenantSub)
        assertEquals("Demo Site", user.tenantName)
        assertEquals("Alice", user.givenName)
        assertEquals(true, user.emailVerified)
    }

    @Test
    fun submissionQuestionsReadAsServedAndCrossScreensAsJson() {
        val submission = gson.fromJson(
            """{"id":"sub-1","testId":"test-fire","questionCount":2,"questions":[
                 {"id":"q-2","order":2,"type":"TrueFalse","content":"Lifts?","correct":true,
                  "answerChoices":[{"id":2,"content":"False","isCorrectChoice":true,"selected":true}]},
                 {"id":"q-1","order":1,"type":"MultipleChoice","content":"Where? <!-- [asset-id='12'] -->",
                  "assets":[{"id":"12","uri":"http://127.0.0.1/a/12.png"}],"answerChoices":[]}]}""",
            Submission::class.java
        )
        // The questions are served out of order, so the first question is chosen by its order
        // field and not by its position in the list.
        val first = submission.questions.minByOrNull { it.order }!!
        // type holds the served string, so it is compared with the enum's serialized name.
        assertEquals(QuestionType.MULTIPLE_CHOICE.serializedName, first.type)
        assertEquals("http://127.0.0.1/a/12.png", first.assets.single { it.id == "12" }.uri)
        // The graded question keeps its correct flag and the choice's selected flag as they were
        // served.
        val graded = submission.questions.single { it.id == "q-2" }
        assertEquals(true, graded.correct)
        assertEquals(true, graded.answerChoices.single().selected)
        // GradedTestActivity hands a question to the review screen as JSON.
        assertEquals(graded, gson.fromJson(gson.toJson(graded), Question::class.java))
    }

    @Test
    fun onlyTheTestQueryAsksToLeaveArchivedObjectsOut() {
        // Written with SearchQuery as the declared type, so the base type's adapter decides which
        // fields appear.
        val test = JsonParser.parseString(gson.toJson(TestQuery(), SearchQuery::class.java)).asJsonObject
        assertEquals(false, test.get("includeArchived").asBoolean)
        assertEquals("Test", test.getAsJsonArray("objectTypes").single().asString)
        val documents = JsonParser.parseString(gson.toJson(DocumentSearchQuery(), SearchQuery::class.java)).asJsonObject
        // The document query leaves the field out entirely instead of writing it as true or false.
        assertFalse(documents.has("includeArchived"))
    }
}
