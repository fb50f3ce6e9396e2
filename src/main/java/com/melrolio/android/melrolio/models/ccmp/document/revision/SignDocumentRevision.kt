/*
 * Carries a device id and a biometric token sent when a document revision is signed.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision

import com.google.gson.annotations.SerializedName

data class SignDocumentRevision (
        @SerializedName("deviceId")
        var deviceId: String,
        @SerializedName("biometricToken")
        var biometricToken: String
)
