/*
 * Holds one standards instance's identifiers, name, object type and nested node, each defaulting
 * to an empty string or a default node for JSON mapping.
 */
package com.melrolio.android.melrolio.models.ccmp.standards

import com.google.gson.annotations.SerializedName

data class StandardsInstance (
    @SerializedName("id")
    var id: String = "",
    @SerializedName("siteId")
    var siteId: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("objectType")
    var objectType: String = "",
    @SerializedName("externalId")
    var externalId: String = "",
    @SerializedName("node")
    var node: StandardsNode = StandardsNode()
)
