/*
 * Lists the states of a test attempt as they appear in JSON. TestPreview uses FAILED when the
 * status is absent, and serializedName repeats each annotation string.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.annotations.SerializedName

enum class TestStatus(val serializedName: String) {
    @SerializedName("AwaitingStart")
    AWAITING_START("AwaitingStart"),

    @SerializedName("AwaitingRetry")
    AWAITING_RETRY("AwaitingRetry"),

    @SerializedName("Passed")
    PASSED("Passed"),

    @SerializedName("Failed")
    FAILED("Failed"),

    @SerializedName("InProgress")
    IN_PROGRESS("InProgress")
}
