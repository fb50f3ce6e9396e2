/*
 * Declares an account screen that publishes ViewAction values on a BehaviorSubject, so a new
 * subscriber first receives the latest action. Both data-carrying actions wrap a ViewModel built
 * from the AuthUser, Site, BuildConfig and biometric flags, which derives its display strings once
 * at construction.
 */
package com.melrolio.android.melrolio.ui.security

import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.ui.mvp.MvpView
import io.reactivex.subjects.BehaviorSubject

interface AccountView : MvpView {
    val biometricsSupported: Boolean
    /**
     * Views push ViewAction values here.
     */
    val performViewActionSubject: BehaviorSubject<ViewAction>

    /**
     * Actions published through performViewActionSubject
     */
    sealed class ViewAction {
        object Idle : ViewAction()
        data class InitViewData(val viewModel: ViewModel) : ViewAction()
        data class DisplaySendFeedbackEmail(val viewModel: ViewModel) : ViewAction()
    }

    data class ViewModel(
        val user: AuthUser,
        val site: Site,
        val buildConfig: BuildConfig,
        val biometricsEnabled: Boolean,
        private val biometricsSupported: Boolean
    ) {
        val siteName: String = site.name
        val userName: String = user.name
        /**
         * Joined with a single space, so a blank givenName or familyName leaves a leading or
         * trailing space.
         */
        val fullName: String = "${user.givenName} ${user.familyName}"
    }

}
