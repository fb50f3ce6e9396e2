/*
 * Lists a user's admin statuses as they appear in JSON. Each serializedName repeats its
 * @SerializedName string, so the two must change together.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.annotations.SerializedName

enum class AdminStatus(val serializedName: String) {
    @SerializedName("Both")
    BOTH("Both"),

    @SerializedName("NonAdmin")
    NON_ADMIN("NonAdmin"),

    @SerializedName("Normal")
    NORMAL("Normal"),

    @SerializedName("Admin")
    ADMIN("Admin"),

    @SerializedName("MasterAdmin")
    MASTER_ADMIN("MasterAdmin")
}
