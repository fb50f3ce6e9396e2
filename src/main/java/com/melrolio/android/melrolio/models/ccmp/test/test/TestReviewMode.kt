/*
 * Lists the review permissions a test can grant. Gson maps each constant to its @SerializedName
 * string, which serializedName repeats for code needing the text.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.annotations.SerializedName

enum class TestReviewMode(val serializedName: String) {
    @SerializedName("ReviewAllowedWithCorrectAnswers")
    REVIEW_ALLOWED_WITH_ANSWERS("ReviewAllowedWithCorrectAnswers"),

    @SerializedName("ReviewAllowed")
    REVIEW_ALLOWED("ReviewAllowed"),

    @SerializedName("ReviewNotAllowed")
    REVIEW_NOT_ALLOWED("ReviewNotAllowed")
}
