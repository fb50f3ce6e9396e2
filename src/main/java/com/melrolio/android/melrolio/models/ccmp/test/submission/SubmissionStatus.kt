/*
 * Names four submission states and pairs each constant with the JSON string Gson uses for it, also
 * kept as serializedName.
 */
package com.melrolio.android.melrolio.models.ccmp.test.submission

import com.google.gson.annotations.SerializedName

enum class SubmissionStatus(val serializedName: String) {
    @SerializedName("InProgress")
    IN_PROGRESS("InProgress"),
    @SerializedName("Complete")
    COMPLETE("Complete"),
    @SerializedName("PendingGrade")
    PENDING_GRADE("PendingGrade"),
    @SerializedName("Graded")
    GRADED("Graded")
}
