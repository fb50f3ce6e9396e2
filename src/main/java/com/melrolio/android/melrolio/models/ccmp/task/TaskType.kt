/*
 * Lists the kinds of task as Gson-mapped enum constants, whose @SerializedName text matches
 * serializedNamed for each constant, so JSON and Kotlin lookups use the same string.
 */
package com.melrolio.android.melrolio.models.ccmp.task

import com.google.gson.annotations.SerializedName

@Suppress("UNUSED")
enum class TaskType(
    val serializedNamed: String
) {

    @SerializedName(value = "SignDocument") SIGN_DOCUMENT("SignDocument"),
    @SerializedName(value = "Approve") APPROVE("Approve"),
    @SerializedName(value = "ApproveDocument") APPROVE_DOCUMENT("ApproveDocument"),
    @SerializedName(value = "ApproveSeat") APPROVE_SEAT("ApproveSeat"),
    /**
     * The Kotlin name runs TRAINING and REQUEST together while the JSON text stays
     * ApproveTrainingRequest, so code must refer to the constant by this exact name.
     */
    @SerializedName(value = "ApproveTrainingRequest") APPROVE_TRAININGREQUEST("ApproveTrainingRequest"),
    @SerializedName(value = "Review") REVIEW("Review"),
    @SerializedName(value = "AcquireCertificate") ACQUIRE_CERTIFICATE("AcquireCertificate"),
    @SerializedName(value = "TakeTest") TAKE_TEST("TakeTest"),
    @SerializedName(value = "TakeSurvey") TAKE_SURVEY("TakeSurvey"),
    @SerializedName(value = "TakeCourse") TAKE_COURSE("TakeCourse"),
    @SerializedName(value = "AssessStandardsNode") ASSESS_STANDARDS_NODE("AssessStandardsNode"),
    @SerializedName(value = "VoteOnDocument") VOTE_ON_DOCUMENT("VoteOnDocument")

}
