package com.melrolio.android.melrolio.models.ccmp.group

import com.google.gson.annotations.SerializedName

/**
 * Body of a group PATCH: only the name is sent.
 */
data class GroupPatch(
    @SerializedName("name")
    var name: String? = null
)
