/*
 * Handles 401 responses for OkHttp requests: it strips a refresh-marker header, sends the request,
 * and on a 401 either refreshes login and resends the request with a new auth header, or, when the
 * failing request was itself a refresh call, logs the user out and opens the login screen.
 * Collaborators come from the Kodein container of the given context and are resolved on first use.
 * Every 401 is reported to analytics with the current identity provider.
 */
package com.melrolio.android.melrolio.api.interceptor

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.melrolio.android.melrolio.api.AuthHeaderHelper
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsHttp
import com.melrolio.android.melrolio.helpers.analytics.LoginIdp
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.managers.login.LogoutType
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import com.melrolio.android.melrolio.ui.mvp.BaseKodeinContext
import io.reactivex.Single
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.kodein.di.instance

internal class UnauthorizedInterceptorImpl(context: Context) :
    BaseKodeinContext(context),
    UnauthorizedInterceptor {

    private val authHeaderHelper: AuthHeaderHelper by instance()
    private val loginManager: LoginManager by instance()
    private val logoutManager: LogoutManager by instance()
    private val analyticsHttp: AnalyticsHttp by instance()

    /**
     * Computed on each access from the stored setting, so the reported provider matches the user
     * at the time of the 401.
     */
    private val idp: LoginIdp
        get() = if (settingsManager.isAuth0User) LoginIdp.Auth0 else LoginIdp.IdServ

    private val settingsManager: SettingsStore by instance()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val chainRequest = chain.request()

        // A request flagged as a refresh call must not trigger another refresh; the flag header is stripped before sending.
        val (newRequest, isRefreshing) = chainRequest
            .let {
                // Any non-blank value marks a refresh call: "true" gives true, while a missing or
                // whitespace-only header gives false.
                val refreshHeader = it.header("X-Is-Refresh")
                refreshHeader.isNullOrBlank() == false
            }
            .let { isRefreshing ->
                val without = chainRequest.newBuilder()
                    .apply { removeHeader("X-Is-Refresh") }
                    .build()

                without to isRefreshing
            }

        val response = chain.proceed(newRequest)

        val statusCode = response.code
        if (statusCode == HTTP_401_UNAUTHORIZED) {
            analyticsHttp.onLoginResponse(idp)
            if (!isRefreshing) {
                // Blocks the interceptor thread until refresh and retry finish; any error returns
                // the original 401 response, copied before it is closed, as OkHttp makes no new
                // request while it is open.
                val unauthorized = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build()
                response.close()
                return loginManager.refresh()
                    .flatMap { reRunRequestWithNewAuth(chain, newRequest) }
                    .onErrorReturn { unauthorized }
                    .blockingGet()
            } else {
                // A 401 on a refresh call means the session can't be renewed; after the soft
                // logout the 401 response itself is still returned.
                revokeAuth()
            }
        }

        return response
    }

    /**
     * Waits for a login refresh, then rebuilds the request with the header from authHeaderHelper
     * and sends it through the same chain; an exception from refresh or proceed becomes a Single
     * error, which intercept turns into the saved 401.
     */
    private fun reRunRequestWithNewAuth(chain: Interceptor.Chain, request: Request): Single<Response> {
        return loginManager.refresh()
            .map { result ->
                val newRequest = request
                    .newBuilder()
                    .apply { authHeaderHelper.affixAuth(this) }
                    .build()
                chain.proceed(newRequest)
            }
    }

    private fun revokeAuth() {
        logoutManager.logout(LogoutType.SOFT)

        try {
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // drops the existing back stack so only the login screen remains.
            val forcedLoginIntent = Intent(context, LoginActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("EXTRA_WAS_FORCED_LOGOUT", true)

            context.startActivity(forcedLoginIntent)
        } catch (e: ActivityNotFoundException) {
            com.toxicbakery.logging.Arbor.e(e)
        }
    }

    companion object {
        private const val HTTP_401_UNAUTHORIZED = 401
    }
}
