/*
 * Holds one standards node: identifiers, name, object type and a root flag, each defaulting to an
 * empty string or false.
 */
package com.melrolio.android.melrolio.models.ccmp.standards

import com.google.gson.annotations.SerializedName

data class StandardsNode(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("siteId")
    var siteId: String = "",
    @SerializedName("isRoot")
    var isRoot: Boolean = false,
    @SerializedName("objectType")
    var objectType: String = "",
    @SerializedName("externalId")
    var externalId: String = ""
)
