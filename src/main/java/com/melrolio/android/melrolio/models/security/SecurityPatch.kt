/*
 * Holds a security change: a Membership subject plus a permission and a cascading permission, both
 * defaulting to NONE. Its JSON keys match those of Security.
 */
package com.melrolio.android.melrolio.models.security

import com.google.gson.annotations.SerializedName
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions

data class SecurityPatch @JvmOverloads constructor(
    @SerializedName("subject")
    var subject: Membership = Membership(),
    @SerializedName("permission")
    var permission: UserPermissions = UserPermissions.NONE,
    @SerializedName("cascadingPermission")
    var cascadingPermission: UserPermissions = UserPermissions.NONE)
