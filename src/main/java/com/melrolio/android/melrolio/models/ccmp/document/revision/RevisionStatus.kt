/*
 * Lists the three states a revision can be in; Gson maps each one to the JSON string given in its
 * SerializedName.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision

import com.google.gson.annotations.SerializedName

enum class RevisionStatus(val serializedName: String) {
    @SerializedName("Draft")
    DRAFT("Draft"),
    @SerializedName("Publication")
    PUBLICATION("Publication"),
    @SerializedName("Archived")
    ARCHIVED("Archived")
}
