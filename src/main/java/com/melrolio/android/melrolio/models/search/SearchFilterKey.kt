/*
 * Lists the keys used inside a search filter. Each constant's @SerializedName equals its
 * serializedName property, and the two must be kept identical whenever a key is renamed.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.annotations.SerializedName

enum class SearchFilterKey(val serializedName: String) {
    @SerializedName("types") TYPES("types"),
    @SerializedName("superType") SUPER_TYPE("superType"),
    @SerializedName("standards") STANDARDS("standards"),
    @SerializedName("assessments") ASSESSMENTS("assessments"),
    @SerializedName("certificates") CERTIFICATES("certificates"),
    @SerializedName("surveys") SURVEYS("surveys"),
    @SerializedName("courses") COURSES("courses"),
    @SerializedName("users") USERS("users")
}
