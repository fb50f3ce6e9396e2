/*
 * Gson-mapped model implementing ICCMPObject, with each @SerializedName key tying a property to
 * the JSON field of the same name. Every constructor parameter has a default.
 */
package com.melrolio.android.melrolio.models.ccmp

import com.google.gson.annotations.SerializedName

data class CCMPObject(
        @SerializedName("id") override var id: String = "",
        @SerializedName("siteId") override var siteId: String? = "",
        @SerializedName("name") override var name: String = "",
        @SerializedName("objectType") override var objectType: ObjectType = ObjectType.DOCUMENT,
        @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
        @SerializedName("externalId") override var externalId: String = ""
) : ICCMPObject {

    companion object {
        /**
         * One shared, mutable placeholder. Its id of "-1" and DRAFT status set it apart from a
         * default-built CCMPObject, which has an empty id and ARCHIVED status. A write to any of
         * its vars is seen by every user of it.
         */
        val NULL_CCMPOBJECT: ICCMPObject = object : ICCMPObject {
            override var id: String = "-1"
            override var siteId: String? = ""
            override var name = ""
            override var objectType = ObjectType.DOCUMENT
            override var objectStatus = ObjectStatus.DRAFT
            override var externalId = ""
        }
    }
}
