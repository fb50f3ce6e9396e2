/*
 * Holds one submitted answer: the question id, the selected answer ids and an optional short text,
 * all with defaults.
 */
package com.melrolio.android.melrolio.models.ccmp.test.answer

import com.google.gson.annotations.SerializedName

data class AnswerBody(
    @SerializedName("questionId")
    var questionId: String = "",

    @SerializedName("selectedAnswerIds")
    var selectedAnswerIds: MutableList<Int> = ArrayList(),

    @SerializedName("shortAnswer")
    var shortAnswer: String? = ""
)
