/*
 * Names the extra fields a search query can request for each result. Each constant carries its
 * wire name twice: as serializedName, which the query presets put into their select lists, and as
 * Gson's @SerializedName.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.annotations.SerializedName

enum class SelectType(val serializedName: String) {
    @SerializedName("transactionId")
    TRANSACTION_ID("transactionId"),

    @SerializedName("highlights")
    HIGHLIGHTS("highlights"),

    @SerializedName("breadcrumbs")
    BREADCRUMBS("breadcrumbs"),

    @SerializedName("isEditable")
    IS_EDITABLE("isEditable"),

    @SerializedName("isEditableWithCascade")
    IS_EDITABLE_WITH_CASCADE("isEditableWithCascade"),

    @SerializedName("ShowViewableGroups")
    SHOW_VIEWABLE_GROUPS("ShowViewableGroups");
}
