/*
 * Enforces sign-in across activities through activity lifecycle and configuration callbacks. Pause
 * marks the session as backgrounded, and resume clears that mark. If the session has become
 * invalid and no exemption check matches the resumed activity, resume clears the cache, logs out
 * and sends the user to the login screen. The restrictions receiver is held only between resume
 * and pause.
 */
package com.melrolio.android.melrolio

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDarkMode
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.managers.login.AuthenticatedEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.managers.login.LogoutType
import com.melrolio.android.melrolio.restrictions.RestrictionsChangedReceiver
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import com.melrolio.android.melrolio.util.RemoteConfigUpdater
import com.melrolio.android.melrolio.util.isInDarkMode
import com.toxicbakery.logging.Arbor
import lib.statemachine.core.StateMachine
import java.io.File

class AuthLifecycleCallbacks (
    private val cacheDir: File,
    private val analyticsDarkMode: AnalyticsDarkMode,
    private val authenticationManager: AuthenticationManager,
    private val authExemptionChecks: Set<AuthExemptionCheck>,
        private val loginMachine: StateMachine<LoginState, LoginStateEvent>,
        private val logoutManager: LogoutManager,
        private val remoteConfig: RemoteConfigUpdater,
    private val restrictionsChangedReceiver: RestrictionsChangedReceiver
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Runs only while the session is valid, so onBackgroundCleared in onActivityResumed undoes a
     * mark that was set here.
     */
    override fun onActivityPaused(activity: Activity) {
        authenticationManager.apply {
            if (isSessionValid) {
                onBackgroundStarted()
            }
        }
        // Pairs with the registration in onActivityResumed, so each activity holds the receiver
        // only while it is in the foreground.
        activity.unregisterReceiver(restrictionsChangedReceiver)
    }

    override fun onActivityStopped(activity: Activity) {
        //nop
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //nop
    }

    override fun onActivityStarted(activity: Activity) {
        //nop
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Remote config is refreshed on every activity creation, not once per process.
        remoteConfig.refresh()
    }

    override fun onActivityResumed(activity: Activity) {
        // Register for MDM restrictions changes
        activity.registerReceiver(
            restrictionsChangedReceiver,
            IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)
        )
        // A valid session only clears the background mark; the logout path below runs only when
        // the session is invalid.
        if (authenticationManager.isSessionValid) {
            authenticationManager.onBackgroundCleared()
        } else {
            // A null result means no check exempted this activity; with an empty set, every
            // activity falls into this branch.
            if(authExemptionChecks.firstOrNull() { it.isExempt(activity) } == null) {
                // Only direct entries of the cache directory are deleted; if listFiles returns
                // null, nothing is removed.
                cacheDir.listFiles()?.forEach { it.delete() }
                Arbor.w("User not authenticated, returning to login")
                // A soft logout runs first, then the login state machine is moved to its
                // logged-out state.
                logoutManager.logout(LogoutType.SOFT)
                forceLogout()
                // CLEAR_TOP drops activities above an existing login screen, and the extra tells
                // that screen the logout was forced.
                activity.startActivity(
                    Intent(activity, LoginActivity::class.java)
                        .addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("EXTRA_WAS_FORCED_LOGOUT", true)
                )
                // Finishing here keeps the unauthenticated activity out of the back stack.
                activity.finish()
            }
        }
    }

    // Pushes a logout event into the login machine; an invalid transition is only logged.
    private fun forceLogout() {
        try {
            loginMachine.transition(AuthenticatedEvent.Logout)
        } catch (t: Exception) {
            Arbor.e(t, "Invalid logout transition.")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        //nop
    }

    override fun onLowMemory() {
        //nop
    }

    override fun onTrimMemory(level: Int) {
        //nop
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reports the current dark-mode state to analytics on each configuration change.
        analyticsDarkMode.setDarkMode(newConfig.isInDarkMode)
    }

}
