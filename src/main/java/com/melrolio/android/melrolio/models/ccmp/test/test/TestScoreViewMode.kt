/*
 * Lists how a test score may be shown: as a percentage, as pass or fail, as both, or as neither.
 * Each serializedName repeats its annotation string.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.annotations.SerializedName

enum class TestScoreViewMode(val serializedName: String) {
    @SerializedName("Percentage")
    PERCENTAGE("Percentage"),

    @SerializedName("PassFail")
    PASS_OR_FAIL("PassFail"),

    @SerializedName("PercentageAndPassFail")
    BOTH("PercentageAndPassFail"),

    @SerializedName("NeitherPercentageNorPassFail")
    NEITHER("NeitherPercentageNorPassFail")
}
