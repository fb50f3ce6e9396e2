package com.melrolio.android.melrolio.login.presenter

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.models.site.settings.SiteSettings
import com.melrolio.android.melrolio.ui.activities.login.LoginError
import com.melrolio.android.melrolio.ui.activities.login.LoginView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import io.reactivex.Observable

/**
 * Interface for the login [MvpPresenter].
 *
 * A presenter supplies data relevant to the view, and performs actions on the
 * managers/data models as per user interactions.
 */
interface LoginPresenter : MvpPresenter<LoginView> {

    /**
     * Observes the current state of login.
     */
    fun observeLoginState() : Observable<LoginState>

    /**
     * Observes the login errors reported to the view.
     */
    fun observeLoginActions() : Observable<LoginError>

    /**
     * Observes the events from the login manager.
     */
    fun observeLoginStateEvents() : Observable<LoginStateEvent>

    /**
     * Gets the Auth0 authentication domain.
     */
    fun getAuthDomain() : String

    /**
     * Gets the client ID of the Auth0 application.
     */
    fun getClientId() : String

    /**
     * Gets the OAuth2 audience the user is attempting to authenticate.
     */
    fun getAudience() : String

    /**
     * Returns the site settings.
     */
    fun getSiteSettings() : SiteSettings

    /**
     * The stored site key.
     */
    val siteKey: String
}
