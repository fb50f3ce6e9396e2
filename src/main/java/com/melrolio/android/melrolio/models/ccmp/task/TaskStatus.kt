/*
 * Defines the task states used in JSON as Gson-mapped enum constants. Each constant carries its
 * text twice: once in @SerializedName, which Gson's default enum handling reads and writes, and
 * once in serializedNamed, which Kotlin code can read without reflection. The two strings are
 * identical for every constant, so a new constant needs both set to the same value to keep JSON
 * and code lookups in step.
 */
package com.melrolio.android.melrolio.models.ccmp.task

import com.google.gson.annotations.SerializedName

@Suppress("UNUSED")
enum class TaskStatus(
    val serializedNamed: String
) {

    /**
     * Only the exact text Unknown selects this constant; the annotation does not send unrecognised
     * status strings here.
     */
    @SerializedName(value = "Unknown") UNKNOWN("Unknown"),

    @SerializedName(value = "Signed") SIGNED("Signed"),

    @SerializedName(value = "NotSigned") NOT_SIGNED("NotSigned"),

    @SerializedName(value = "Completed") COMPLETED("Completed"),

    @SerializedName(value = "NotCompleted") NOT_COMPLETED("NotCompleted"),

    @SerializedName(value = "Taken") TAKEN("Taken"),

    @SerializedName(value = "NotTaken") NOT_TAKEN("NotTaken"),

    @SerializedName(value = "Passed") PASSED("Passed"),

    @SerializedName(value = "Failed") FAILED("Failed"),

    @SerializedName(value = "Renewed") RENEWED("Renewed"),

    @SerializedName(value = "NotRenewed") NOT_RENEWED("NotRenewed"),

    @SerializedName(value = "Acquired") ACQUIRED("Acquired"),

    @SerializedName(value = "NotAcquired") NOT_ACQUIRED("NotAcquired"),

    @SerializedName(value = "InProgress") IN_PROGRESS("InProgress"),

    @SerializedName(value = "Started") STARTED("Started"),

    @SerializedName(value = "NotStarted") NOT_STARTED("NotStarted"),

    @SerializedName(value = "PendingGrade") PENDING_GRADE("PendingGrade"),

    @SerializedName(value = "NotApproved") NOT_APPROVED("NotApproved"),

    @SerializedName(value = "Approved") APPROVED("Approved"),

    @SerializedName(value = "NotReviewed") NOT_REVIEWED("NotReviewed"),

    @SerializedName(value = "Reviewed") REVIEWED("Reviewed"),

    @SerializedName(value = "Denied") DENIED("Denied"),

    @SerializedName(value = "VotedFor") VOTED_FOR("VotedFor"),

    @SerializedName(value = "VotedAgainst") VOTED_AGAINST("VotedAgainst"),

    @SerializedName(value = "NotVoted") NOT_VOTED("NotVoted"),

    @SerializedName(value = "Reset") RESET("Reset")

}
