/*
 * Enumerates four result types whose JSON strings match the constant names exactly; Gson maps them
 * through the annotations, and serializedName holds the same string.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.annotations.SerializedName

enum class SubmissionResultsType (val serializedName: String) {
    @SerializedName("REVIEWABLE_PASSED")
    REVIEWABLE_PASSED("REVIEWABLE_PASSED"),
    @SerializedName("REVIEWABLE_FAILED")
    REVIEWABLE_FAILED("REVIEWABLE_FAILED"),
    @SerializedName("NOT_REVIEWABLE_PASSED")
    NOT_REVIEWABLE_PASSED("NOT_REVIEWABLE_PASSED"),
    @SerializedName("NOT_REVIEWABLE_FAILED")
    NOT_REVIEWABLE_FAILED("NOT_REVIEWABLE_FAILED")
}
