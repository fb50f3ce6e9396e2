/*
 * Lists four permission levels, each carrying its JSON text both as serializedName and in the
 * @SerializedName annotation that Gson reads.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.annotations.SerializedName

enum class UserPermissions(val serializedName: String) {
    @SerializedName("None")
    NONE("None"),

    @SerializedName("View")
    VIEW("View"),

    @SerializedName("Audit")
    AUDIT("Audit"),

    @SerializedName("Edit")
    EDIT("Edit")
}
