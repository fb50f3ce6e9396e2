package com.melrolio.android.melrolio.models.site.settings

import com.google.gson.annotations.SerializedName

/**
 * Time format enumeration
 */
enum class SiteTimeFormat {
    /**
     * The time has AM/PM indicator (e.g. 12 hours)
     */
    @SerializedName("TwelveHours")
    TWELVE_HOURS,

    /**
     * The time does not have AM/PM indicator (e.g. 24 hours)
     */
    @SerializedName("TwentyFourHours")
    TWENTY_FOUR_HOURS
}
