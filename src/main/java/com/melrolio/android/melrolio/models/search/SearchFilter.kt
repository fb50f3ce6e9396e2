/*
 * Lists the search filter groups. Each constant's Gson @SerializedName and its serializedName
 * property hold the same text, so JSON serialization and code that builds keys from serializedName
 * agree; when one changes, the other must change with it.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.annotations.SerializedName

enum class SearchFilter(val serializedName: String) {
    @SerializedName("documentFilters") DOCUMENT_FILTERS("documentFilters"),
    @SerializedName("subtypeFilters") SUBTYPE_FILTERS("subtypeFilters"),
    @SerializedName("standardsFilters") STANDARDS_FILTERS("standardsFilters"),
    @SerializedName("assessmentFilters") ASSESSMENT_FILTERS("assessmentFilters"),
    @SerializedName("certificateFilters") CERTIFICATE_FILTERS("certificateFilters"),
    @SerializedName("surveyFilters") SURVEY_FILTERS("surveyFilters"),
    @SerializedName("courseFilters") COURSE_FILTERS("courseFilters"),
    @SerializedName("userFilters") USER_FILTERS("userFilters")
}
