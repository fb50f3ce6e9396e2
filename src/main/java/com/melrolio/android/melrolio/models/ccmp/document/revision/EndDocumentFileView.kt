/*
 * Holds the time a document file view ended, kept as a string.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision

import com.google.gson.annotations.SerializedName

data class EndDocumentFileView(
    @SerializedName("endedOn")
    var endedOn: String
)
