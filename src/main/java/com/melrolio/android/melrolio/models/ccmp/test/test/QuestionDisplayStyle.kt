/*
 * Enumerates three display styles, each annotated so Gson reads and writes it as the string also
 * kept in serializedName.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.annotations.SerializedName

enum class QuestionDisplayStyle (val serializedName: String) {
    @SerializedName("OneQuestion")
    ONE_QUESTION("OneQuestion"),
    @SerializedName("AllQuestions")
    ALL_QUESTIONS("AllQuestions"),
    @SerializedName("UserDefined")
    USER_DEFINED("UserDefined")
}
