package com.melrolio.android.melrolio.store2

import android.os.Build

/**
 * The defaults apply when no values are passed to the constructor. The application id comes
 * second, so a `(isDebug, applicationId)` destructuring reads both.
 */
data class BuildConfig(
    val isDebug: Boolean = false,
    val applicationId: String = "com.melrolio.android.melrolio",
    val versionCode: Int = 54269,
    val versionName: String = "1.22.4269",
    val flavor: String = "prod",
    val buildType: String = "release",
    // Shows the privilege and assignment rows of the user and group overflow menus; off, as those
    // rows lead nowhere yet.
    val privilegesEnabled: Boolean = false,
    // The device's API level, read by upgrades that only apply from a given Android version.
    val sdkVersion: Int = Build.VERSION.SDK_INT
)
