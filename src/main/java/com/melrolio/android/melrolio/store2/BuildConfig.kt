package com.melrolio.android.melrolio.store2

/**
 * The defaults apply when no values are passed to the constructor.
 */
data class BuildConfig(
    val isDebug: Boolean = false,
    val versionCode: Int = 54269,
    val versionName: String = "1.22.4269",
    val applicationId: String = "com.melrolio.android.melrolio",
    val flavor: String = "prod",
    val buildType: String = "release"
)
