/*
 * Defines three object states, each tied to the exact string used in JSON.
 */
package com.melrolio.android.melrolio.models.ccmp

import com.google.gson.annotations.SerializedName

enum class ObjectStatus(val serializedName: String) {
    @SerializedName("Draft")
    DRAFT("Draft"),
    @SerializedName("Publication")
    PUBLICATION("Publication"),
    @SerializedName("Archived")
    ARCHIVED("Archived")
}
