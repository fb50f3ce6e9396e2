/*
 * Parses a deep-link string into a routed URL, rejects malformed links and bad site keys, and
 * picks a routing state to render on the view. Document, login and content-hub links compare the
 * link's site key and subsite with those stored in SettingsStore. When they differ,
 * switchLoginSite wipes authentication, logs out, resets the stored settings and clears the
 * navigation registry before the login variant is rendered. Every path ends in exactly one
 * renderRoutingState call.
 */
package com.melrolio.android.melrolio.routing

import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.AuthenticatedEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.routing.DeepLink as RoutingState
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.util.toMelroLioUrl
import com.toxicbakery.logging.Arbor
import lib.statemachine.core.StateMachine
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.lang.reflect.Proxy

internal class DeepLinkPresenterImpl(
    private val authenticationManager: AuthenticationManager,
    private val settingsManager: SettingsStore,
    private val navigableDataProviderStore: NavMapRegistry,
    private val loginMachine: StateMachine<LoginState, LoginStateEvent>
) : BasePresenter<DeepLinkView>(), DeepLinkPresenter {

    /**
     * Accepts 1 to 25 ASCII letters or digits with at least one letter, which the lookahead
     * enforces. For example, "abc12" matches, "12345" fails for lacking a letter, and "a-b" fails
     * on the hyphen.
     */
    private val siteKeyPattern = Regex("^(?=.*[a-zA-Z])[a-zA-Z0-9]{1,25}$")

    override fun processDeepLink(deepLink: String) {
        Arbor.d("Inspecting deep link $deepLink")

        // toHttpUrlOrNull returns null for strings that are not http or https URLs; a null there
        // or from toMelroLioUrl falls through to handleInvalidUrl.
        deepLink.toHttpUrlOrNull()
            ?.toMelroLioUrl()
            ?.let { routedUrl ->
                val siteKey = routedUrl.normalizedSiteId
                // An empty site key skips the pattern check and goes on to routing.
                if (siteKey.isNotEmpty() && !siteKeyPattern.matches(siteKey)) {
                    handleInvalidSiteKey(routedUrl)
                } else {

                    when (routedUrl) {
                        is RoutedUrl.DocumentUrl -> handleDocumentLink(routedUrl)
                        is RoutedUrl.LoginUrl -> handleLoginLink(routedUrl)
                        is RoutedUrl.HomeUrl -> requireView().renderRoutingState(RoutingState.DeepLinkToHome(routedUrl))
                        is RoutedUrl.ContentHubUrl -> handleContentHubLink(routedUrl)
                        is RoutedUrl.InvalidUrl -> handleInvalidUrl(deepLink)
                    }
                }
            }
            ?: handleInvalidUrl(deepLink)
    }

    private fun handleInvalidSiteKey(routedUrl: RoutedUrl) {
        Arbor.e("Invalid site key $routedUrl")
        requireView().renderRoutingState(RoutingState.Unknown)
    }

    private fun handleInvalidUrl(deepLink: String) {
        Arbor.e("Failed to parse deep link or url is invalid $deepLink")
        requireView().renderRoutingState(RoutingState.Unsupported)
    }

    /**
     * An empty key never counts as new. For example, with "abc" stored, a link for "xyz" is new,
     * while a link for "abc" or "" is not.
     */
    private fun isNewSite(siteKey: String): Boolean = settingsManager.siteKey != siteKey && siteKey != ""

    /**
     * Compares with the stored username, which switchLoginSite sets to the subsite, so a repeated
     * link for the same subsite is not treated as a change.
     */
    private fun isDifferentSubsite(subsite: String?): Boolean = subsite != null && settingsManager.username != subsite

    private fun handleContentHubLink(contentHubUrl: RoutedUrl.ContentHubUrl) {
        Arbor.d("Processing content hub deep link")

        val siteKey = contentHubUrl.normalizedSiteId

        // A change of either site or subsite forces the login route; otherwise the hub opens
        // directly without consulting authenticationManager.
        if (isNewSite(siteKey) || isDifferentSubsite(contentHubUrl.username)) {
            switchLoginSite(siteKey, contentHubUrl.username)
            requireView().renderRoutingState(RoutingState.DeepLinkToContentHubRequiresLogin(contentHubUrl))
        } else requireView().renderRoutingState(RoutingState.DeepLinkToContentHub(contentHubUrl))
    }

    private fun handleDocumentLink(documentUrl: RoutedUrl.DocumentUrl) {
        Arbor.d("Processing document deep link")

        val siteKey = documentUrl.normalizedSiteId

        // A new site always needs login; on the same site only an invalid session does.
        if (isNewSite(siteKey)) {
            switchLoginSite(siteKey)
            requireView().renderRoutingState(RoutingState.DeepLinkToDocumentRequiresLogin(documentUrl))
        } else {
            if (!authenticationManager.isSessionValid) {
                requireView().renderRoutingState(RoutingState.DeepLinkToDocumentRequiresLogin(documentUrl))
            } else requireView().renderRoutingState(RoutingState.DeepLinkToDocument(documentUrl))
        }
    }

    private fun handleLoginLink(loginUrl: RoutedUrl.LoginUrl) {
        Arbor.d("Processing login deep link")

        val siteKey = loginUrl.normalizedSiteId

        // Forms auth forces a site switch even for the current site, which also clears that site's
        // stored token and fingerprint settings.
        if (isNewSite(siteKey) || loginUrl.isFormsAuth) {
            switchLoginSite(siteKey)
            requireView().renderRoutingState(RoutingState.DeepLinkToLogin(loginUrl))
        } else {
            // Ignore login links for the current site unless forms auth is requested.
            Arbor.d("Deep link ignored for change to current site $siteKey")
            requireView().renderRoutingState(RoutingState.Ignored)
        }
    }

    private fun switchLoginSite(siteKey: String, subsite: String? = null) {
        // Logged before the assignments below, so it shows the previous key.
        Arbor.d("Deep link changed login site to $siteKey from ${settingsManager.siteKey}")

        // Everything needs to be reset as a new site is being logged onto now.
        authenticationManager.clear()

        // Logout runs before the settings are overwritten, while they still describe the old site.
        if (loginMachine.state == LoginState.Authenticated) {
            // Log out of the current site.
            loginMachine.transition(AuthenticatedEvent.Logout)
        }

        settingsManager.siteKey = siteKey
        // With no subsite, the username is reset to an empty string.
        settingsManager.username = subsite ?: ""
        settingsManager.refreshToken = ""
        settingsManager.deviceRegistrationKey = ""
        settingsManager.isFingerprintEnabled = false
        settingsManager.setFingerprintAlreadyAsked(false)

        // clear the navigable data state
        navigableDataProviderStore.clear()
    }

    /**
     * Builds a DeepLinkView whose every method call is handed to NoopInvocationHandler.
     */
    override fun createView(): DeepLinkView = Proxy.newProxyInstance(
        DeepLinkView::class.java.classLoader,
        arrayOf(DeepLinkView::class.java),
        NoopInvocationHandler
    ) as DeepLinkView
}
