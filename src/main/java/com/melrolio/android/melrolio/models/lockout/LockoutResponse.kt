/*
 * Wraps the AppLockout found under the app's package-name key.
 */
package com.melrolio.android.melrolio.models.lockout

import com.google.gson.annotations.SerializedName

data class LockoutResponse(@SerializedName("com.melrolio.android.melrolio") val appLockout: AppLockout)
