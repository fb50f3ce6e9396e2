/*
 * Lists the states an answer can be in; each constant's serializedName equals both its name and
 * its Gson @SerializedName value.
 */
package com.melrolio.android.melrolio.models.ccmp.test.answer

import com.google.gson.annotations.SerializedName

enum class AnswerStatus(val serializedName: String) {
    @SerializedName("FAILED")
    FAILED("FAILED"),
    @SerializedName("PENDING")
    PENDING("PENDING"),
    @SerializedName("UNANSWERED")
    UNANSWERED("UNANSWERED"),
    @SerializedName("ANSWERED")
    ANSWERED("ANSWERED")
}
