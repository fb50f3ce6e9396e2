/*
 * Lists the three assignment states, each carrying its wire string both as a property and as
 * Gson's serialized name.
 */
package com.melrolio.android.melrolio.models.distribution

import com.google.gson.annotations.SerializedName

enum class DistributionAssignment(val serializedName: String) {
    @SerializedName("None")
    NONE("None"),
    @SerializedName("Participate")
    PARTICIPATE("Participate"),
    @SerializedName("Assign")
    ASSIGN("Assign");
}
