/*
 * Holds a standards instance and its permissions string, both defaulting to empty values for JSON
 * mapping.
 */
package com.melrolio.android.melrolio.models.ccmp.standards

import com.google.gson.annotations.SerializedName

data class Standard @JvmOverloads constructor(
    @SerializedName("instance")
    var instance: StandardsInstance = StandardsInstance(),
    @SerializedName("permissions")
    var permissions: String = ""
)
