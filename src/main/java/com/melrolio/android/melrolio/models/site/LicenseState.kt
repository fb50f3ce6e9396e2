/*
 * Lists the license levels for a site area; each constant's JSON name and serializedName carry the
 * same text.
 */
package com.melrolio.android.melrolio.models.site

import com.google.gson.annotations.SerializedName

enum class LicenseState(val serializedName: String) {
    @SerializedName("None")
    NONE("None"),
    @SerializedName("Trial")
    TRIAL("Trial"),
    @SerializedName("Full")
    FULL("Full"),
    @SerializedName("Unlimited")
    UNLIMITED("Unlimited")
}
