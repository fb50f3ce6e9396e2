/*
 * Each constant carries its wire name twice. Gson uses the @SerializedName when it serializes the
 * enum, and serializedName serves code that compares against the plain string in Question.type;
 * for example, TRUE_FALSE has "TrueFalse".
 */
package com.melrolio.android.melrolio.models.ccmp.test.question

import com.google.gson.annotations.SerializedName

/**
 * The kinds of test question; Question.type carries the serialized name.
 */
enum class QuestionType(val serializedName: String) {
    @SerializedName("MultipleChoice")
    MULTIPLE_CHOICE("MultipleChoice"),
    @SerializedName("MultipleSelection")
    MULTIPLE_SELECTION("MultipleSelection"),
    @SerializedName("TrueFalse")
    TRUE_FALSE("TrueFalse"),
    @SerializedName("FillInTheBlank")
    FILL_IN_THE_BLANK("FillInTheBlank")
}
