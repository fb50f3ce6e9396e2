package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.annotations.SerializedName

/**
 * Preferred language options
 */
enum class PreferredLanguage {
    /**
     * English language code
     */
    @SerializedName("en")
    ENGLISH,

    /**
     * Spanish language code
     */
    @SerializedName("es")
    SPANISH
}
