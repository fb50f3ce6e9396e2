/*
 * Compares the device's API level with a minimum, inclusive.
 */
package com.melrolio.android.melrolio.util

import android.os.Build

object BuildUtils {
    fun isSdkAtLeast(sdkVersion: Int) = Build.VERSION.SDK_INT >= sdkVersion
}
