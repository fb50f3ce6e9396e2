/*
 * Handles application restriction broadcasts by comparing the site key set by restrictions with
 * the one in settings. When the restricted key is non-blank and differs, it hard-logs out the
 * user, saves that key and restarts at the login screen in a fresh task.
 */
package com.melrolio.android.melrolio.restrictions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.managers.login.LogoutType
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import com.melrolio.android.melrolio.util.getLockedSiteKey

class RestrictionsChangedReceiver(
    private val logoutManager: LogoutManager,
    private val settingsManager: SettingsStore
) : BroadcastReceiver() {
    private fun lockAndRedirect(siteKey: String, context: Context?) {
        logoutManager.logout(LogoutType.HARD)
        settingsManager.siteKey = siteKey

        context?.let {
            val intent = Intent(context, LoginActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            it.startActivity(intent)
        }
    }

    private val currentSiteKey: String
        get() = settingsManager.siteKey

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or a missing key becomes an empty string. The blank check below treats
        // this as no lock.
        val lockedSiteKey = context?.getLockedSiteKey().orEmpty()
        com.toxicbakery.logging.Arbor.d("\n\nReceived application restriction change.\nCurrent SiteKey: $currentSiteKey\nLocked SiteKey:$lockedSiteKey\n\n")

        if (lockedSiteKey.isBlank()) {
            return
        }

        // Matching keys mean the app already uses the locked site, so it does not log out.
        if (lockedSiteKey == currentSiteKey) {
            return
        }

        lockAndRedirect(lockedSiteKey, context)
    }
}
