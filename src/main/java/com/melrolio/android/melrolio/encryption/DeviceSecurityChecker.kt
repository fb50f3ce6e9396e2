/*
 * Reports whether the device has a secure lock screen, answering false below API 23, where no
 * KeyguardManager is looked up.
 */
package com.melrolio.android.melrolio.encryption

import android.app.KeyguardManager
import android.content.Context
import android.os.Build.VERSION_CODES.M
import com.melrolio.android.melrolio.util.BuildUtils

open class DeviceSecurityChecker(context: Context) {
    // Looking up a system service by class needs API 23
    private val keyguardManager: KeyguardManager? = if (BuildUtils.isSdkAtLeast(M)) context.getSystemService(KeyguardManager::class.java) else null

    fun isDeviceSecure(): Boolean {
        // A null manager gives false rather than throwing.
        return keyguardManager?.isKeyguardSecure ?: false
    }
}
