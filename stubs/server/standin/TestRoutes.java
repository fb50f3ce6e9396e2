/*
 * Stand-in server (stubs/server): TestAPI. Tests keep their questions with the correct choices (seed
 * "_questions"); a submission stores the user's answers and is graded from them on completion.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;

final class TestRoutes {
    private TestRoutes() {
    }

    static void register(StandInServer s) {
        Store store = s.store;
        ContentRoutes content = new ContentRoutes(store);

        s.on("GET", "v1/tests/{testId}", req -> {
            JsonObject t = store.get("tests", req.var("testId"));
            return Resp.data(testView(store, t, req.userId()));
        });
        s.on("GET", "v1/tests/{testId}/preview", req -> {
            JsonObject t = store.get("tests", req.var("testId"));
            JsonObject preview = new JsonObject();
            preview.add("test", testView(store, t, req.userId()));
            JsonObject last = last(store, req.userId(), Json.str(t, "id"));
            preview.addProperty("submissionStatus", status(store, t, req.userId()));
            if (last != null) preview.add("lastSubmission", submissionView(store, last, false));
            return Resp.data(preview);
        });
        s.on("POST", "v1/tests/{testId}/submissions", req -> {
            JsonObject t = store.get("tests", req.var("testId"));
            JsonObject open = open(store, req.userId(), Json.str(t, "id"));
            if (open != null) return Resp.data(submissionView(store, open, false));
            if (attemptsLeft(store, t, req.userId()) <= 0) throw new ApiError(409, "NoAttemptsLeft", "No attempts are left on this test");
            JsonObject sub = new JsonObject();
            sub.addProperty("id", store.newId("sub"));
            sub.addProperty("testId", Json.str(t, "id"));
            sub.addProperty("userId", req.userId());
            sub.addProperty("status", "InProgress");
            sub.addProperty("startedOn", Json.now());
            String revisionId = Json.str(req.obj(), "DocumentRevisionId");
            JsonObject revision = store.find("revisions", revisionId);
            if (revision != null) {
                sub.addProperty("documentRevisionId", revisionId);
                String fileId = Json.str(Json.obj(revision, "file"), "id");
                sub.addProperty("fileId", fileId);
                sub.addProperty("displayFileId", fileId);
            }
            sub.add("_answers", new JsonObject());
            store.all("submissions").add(sub);
            return Resp.data(submissionView(store, sub, false));
        });
        s.on("POST", "v1/tests/{testId}/submissions/{submissionId}/answers", req -> {
            JsonObject sub = submission(store, req);
            if (!"InProgress".equals(Json.str(sub, "status"))) throw new ApiError(409, "SubmissionClosed", "This submission is already complete");
            requireTime(store, sub);
            JsonObject t = store.get("tests", Json.str(sub, "testId"));
            for (JsonElement e : req.arr()) {
                JsonObject answer = e.getAsJsonObject();
                if (question(t, Json.str(answer, "questionId")) == null) throw new ApiError(400, "QuestionNotFound", "No question " + Json.str(answer, "questionId"));
                Json.obj(sub, "_answers").add(Json.str(answer, "questionId"), answer.deepCopy());
            }
            return Resp.data(submissionView(store, sub, false));
        });
        s.on("POST", "v1/tests/{testId}/submissions/{submissionId}/completion-request", req -> {
            JsonObject sub = submission(store, req);
            if (!"InProgress".equals(Json.str(sub, "status"))) throw new ApiError(409, "SubmissionClosed", "This submission is already complete");
            grade(store, content, sub);
            return Resp.data(submissionView(store, sub, false));
        });
        s.on("GET", "v1/tests/{testId}/submissions/{submissionId}", req -> {
            JsonObject sub = submission(store, req);
            if (!"review".equals(req.q("intent"))) return Resp.data(submissionView(store, sub, false));
            JsonObject t = store.get("tests", Json.str(sub, "testId"));
            if (!Json.bool(t, "allowReview") || "ReviewNotAllowed".equals(Json.str(t, "testReviewMode"))) {
                throw new ApiError(403, "ReviewNotAllowed", "This test does not allow review");
            }
            if (!"Graded".equals(Json.str(sub, "status"))) throw new ApiError(409, "NotGraded", "The submission is not graded yet");
            JsonObject v = submissionView(store, sub, "ReviewAllowedWithCorrectAnswers".equals(Json.str(t, "testReviewMode")));
            v.addProperty("score", v.get("questionCount").getAsInt() == 0 ? 0 : 100 * Json.num(sub, "correctCount", 0) / v.get("questionCount").getAsInt());
            return Resp.data(v);
        });
    }

    // ---- views ----

    static JsonObject testView(Store store, JsonObject t, String userId) {
        JsonObject v = Json.pub(t);
        v.addProperty("questionCount", Json.arr(t, "_questions").size());
        JsonObject ctx = new JsonObject();
        JsonObject open = open(store, userId, Json.str(t, "id"));
        JsonObject passed = null;
        boolean pending = false;
        for (JsonObject sub : submissions(store, userId, Json.str(t, "id"))) {
            if (Json.bool(sub, "passed")) passed = sub;
            if ("PendingGrade".equals(Json.str(sub, "status"))) pending = true;
        }
        ctx.addProperty("userPermissions", "View");
        ctx.addProperty("assignedToTest", Json.strings(t, "_assigned").contains(userId));
        ctx.addProperty("hasPendingGrade", pending);
        ctx.addProperty("activeSubmissionId", open == null ? "" : Json.str(open, "id"));
        ctx.addProperty("passedSubmissionId", passed == null ? "" : Json.str(passed, "id"));
        int left = attemptsLeft(store, t, userId);
        ctx.addProperty("attemptsLeft", left);
        ctx.addProperty("canTake", passed == null && (open != null || left > 0));
        v.add("callingContext", ctx);
        return v;
    }

    /** A submission with its questions: the user's choices marked, and the correct ones only for review. */
    static JsonObject submissionView(Store store, JsonObject sub, boolean showCorrect) {
        JsonObject v = Json.pub(sub);
        JsonObject t = store.get("tests", Json.str(sub, "testId"));
        JsonArray questions = new JsonArray();
        for (JsonElement e : Json.arr(t, "_questions")) {
            JsonObject q = Json.pub(e.getAsJsonObject());
            JsonObject answer = Json.obj(Json.obj(sub, "_answers"), Json.str(q, "id"));
            List<String> selected = Json.strings(answer, "selectedAnswerIds");
            for (JsonElement c : Json.arr(q, "answerChoices")) {
                JsonObject choice = c.getAsJsonObject();
                choice.addProperty("selected", selected.contains(Json.str(choice, "id")));
                if (!showCorrect) choice.addProperty("isCorrectChoice", false);
            }
            if (answer != null && answer.has("shortAnswer")) q.add("shortAnswer", answer.get("shortAnswer").deepCopy());
            if ("Graded".equals(Json.str(sub, "status"))) q.addProperty("correct", correct(e.getAsJsonObject(), answer));
            questions.add(q);
        }
        v.add("questions", questions);
        v.addProperty("questionCount", questions.size());
        v.addProperty("questionsNeededToPass", Json.num(t, "_questionsNeededToPass", questions.size()));
        v.addProperty("userCanSignDocument", Json.bool(sub, "passed"));
        return v;
    }

    // ---- rules ----

    /** Right when the chosen set equals the correct set, or the short answer is one of the accepted ones. */
    static boolean correct(JsonObject question, JsonObject answer) {
        if (answer == null) return false;
        List<String> accepted = Json.strings(question, "_acceptedAnswers");
        if (!accepted.isEmpty()) {
            String given = ContentRoutes.lower(Json.str(answer, "shortAnswer")).trim();
            for (String a : accepted) if (a.toLowerCase().equals(given)) return true;
            return false;
        }
        Set<String> right = new HashSet<>();
        for (JsonElement c : Json.arr(question, "answerChoices")) {
            if (Json.bool(c.getAsJsonObject(), "isCorrectChoice")) right.add(Json.str(c.getAsJsonObject(), "id"));
        }
        return right.equals(new HashSet<>(Json.strings(answer, "selectedAnswerIds")));
    }

    private static void grade(Store store, ContentRoutes content, JsonObject sub) {
        JsonObject t = store.get("tests", Json.str(sub, "testId"));
        int right = 0;
        for (JsonElement e : Json.arr(t, "_questions")) {
            if (correct(e.getAsJsonObject(), Json.obj(Json.obj(sub, "_answers"), Json.str(e.getAsJsonObject(), "id")))) right++;
        }
        sub.addProperty("endedOn", Json.now());
        sub.addProperty("correctCount", right);
        if (!Json.bool(t, "autoGrade")) {
            sub.addProperty("status", "PendingGrade");
            sub.addProperty("passed", false);
            return;
        }
        boolean passed = right >= Json.num(t, "_questionsNeededToPass", Json.arr(t, "_questions").size());
        sub.addProperty("status", "Graded");
        sub.addProperty("gradedOn", Json.now());
        sub.addProperty("passed", passed);
        if (passed) content.completeTasks(Json.str(sub, "userId"), "TakeTest", Json.str(t, "id"), "Passed");
    }

    private static void requireTime(Store store, JsonObject sub) {
        int seconds = Json.num(store.get("tests", Json.str(sub, "testId")), "timedSeconds", 0);
        Date started = Json.date(sub, "startedOn");
        if (seconds > 0 && started != null && System.currentTimeMillis() > started.getTime() + seconds * 1000L + 5000L) {
            throw new ApiError(409, "TimeExpired", "The time for this test is up");
        }
    }

    static boolean passed(Store store, String userId, String testId) {
        for (JsonObject sub : submissions(store, userId, testId)) if (Json.bool(sub, "passed")) return true;
        return false;
    }

    private static String status(Store store, JsonObject t, String userId) {
        if (open(store, userId, Json.str(t, "id")) != null) return "InProgress";
        if (passed(store, userId, Json.str(t, "id"))) return "Passed";
        JsonObject last = last(store, userId, Json.str(t, "id"));
        if (last == null) return "AwaitingStart";
        return attemptsLeft(store, t, userId) > 0 ? "AwaitingRetry" : "Failed";
    }

    private static int attemptsLeft(Store store, JsonObject t, String userId) {
        int done = 0;
        for (JsonObject sub : submissions(store, userId, Json.str(t, "id"))) if (!"InProgress".equals(Json.str(sub, "status"))) done++;
        return Math.max(0, Json.num(t, "retakeCount", 0) + 1 - done);
    }

    private static List<JsonObject> submissions(Store store, String userId, String testId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.all("submissions")) {
            JsonObject sub = e.getAsJsonObject();
            if (userId.equals(Json.str(sub, "userId")) && testId.equals(Json.str(sub, "testId"))) out.add(sub);
        }
        return out;
    }

    private static JsonObject open(Store store, String userId, String testId) {
        for (JsonObject sub : submissions(store, userId, testId)) if ("InProgress".equals(Json.str(sub, "status"))) return sub;
        return null;
    }

    private static JsonObject last(Store store, String userId, String testId) {
        List<JsonObject> subs = submissions(store, userId, testId);
        return subs.isEmpty() ? null : subs.get(subs.size() - 1);
    }

    private static JsonObject submission(Store store, Req req) {
        JsonObject sub = store.get("submissions", req.var("submissionId"));
        if (!req.var("testId").equals(Json.str(sub, "testId")) || !req.userId().equals(Json.str(sub, "userId"))) {
            throw new ApiError(404, "NotFound", "No submission " + req.var("submissionId"));
        }
        return sub;
    }

    private static JsonObject question(JsonObject t, String id) {
        for (JsonElement e : Json.arr(t, "_questions")) if (String.valueOf(id).equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }
}
