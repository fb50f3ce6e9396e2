/*
 * Mutable contract shared by CCMPObject and its placeholder, in which only siteId may be null.
 */
package com.melrolio.android.melrolio.models.ccmp

interface ICCMPObject {
    var id: String
    var siteId: String?
    var name: String
    var objectType: ObjectType
    var objectStatus: ObjectStatus
    var externalId: String
}
