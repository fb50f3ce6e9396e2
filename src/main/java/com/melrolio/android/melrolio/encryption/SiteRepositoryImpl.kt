package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.SiteAPI
import com.melrolio.android.melrolio.encryption.SiteRepository.SiteKeyStatus
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.auth.AuthorizeUrlBuilder
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.models.authentication.AuthProvider
import com.melrolio.android.melrolio.models.authentication.AuthProviderInfo
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.store2.SiteStore
import com.toxicbakery.logging.Arbor
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

internal class SiteRepositoryImpl(
    private val auth0Manager: AuthorizeUrlBuilder,
    private val authenticationManager: AuthenticationManager,
    private val settingsManager: SettingsStore,
    private val siteStore: SiteStore,
    private val siteAPI: SiteAPI
) : SiteRepository {

    override val features: Observable<List<Feature>>
        get() = siteStore.observeFeatures().toObservable()

    override val site: Observable<Site>
        get() = siteStore.site.toObservable()

    /**
     * Order matters: the site is stored and settings cleared before the auth URL lookup, which
     * writes into the fresh settings.
     */
    override fun validateSite(siteKey: String): Single<SiteRepository.SiteKeyStatus> =
        siteAPI.validateSite(siteKey)
            .map { response -> parseSiteKeyStatus(response) }
            .doOnSuccess { siteKeyStatus -> applySiteSwitch(siteKeyStatus, siteKey) }
            .flatMap { siteKeyStatus -> resolveAuthUrl(siteKeyStatus, siteKey) }
            .doOnSuccess { siteKeyStatus ->
                if (siteKeyStatus == SiteRepository.SiteKeyStatus.Valid) {
                    // Only set when an external provider gave an auth URL; Invalid keys with no
                    // provider stay Invalid.
                    settingsManager.isAuth0User = true
                }
            }
            .onErrorReturn { throwable -> SiteRepository.SiteKeyStatus.ValidationError(throwable) }

    private fun auth0Url(siteKey: String): Maybe<String> =
        siteAPI.getAuthProviders(siteKey)
            .compose(ResponseWrapper.SingleResponseTransformer())
            .flatMapMaybe { authProviderInfo ->
                val clientId = authProviderInfo.clientId
                // The first provider not named "melrolio" counts as external.
                val provider = findExternalProvider(authProviderInfo)

                // No provider or no client id means no auth URL, and the status stays as parsed.
                if (provider == null || clientId == null) {
                    return@flatMapMaybe Maybe.empty<String>()
                }

                Maybe.fromCallable {
                    // The client id is saved only when a URL is about to be built.
                    settingsManager.clientId = clientId
                    auth0Manager.buildAuthorizeUrl(clientId, provider)
                }
            }

    private fun findExternalProvider(info: AuthProviderInfo): AuthProvider? =
        info.authProviders?.firstOrNull { it.name != "melrolio" }

    private fun resolveAuthUrl(
        siteKeyStatus: SiteRepository.SiteKeyStatus,
        siteKey: String
    ): Single<SiteRepository.SiteKeyStatus> {
        return if (siteKeyStatus == SiteRepository.SiteKeyStatus.Unknown) {
            Single.just(siteKeyStatus)
        } else {
            // A found auth URL makes the status Valid, even when the key was parsed as Invalid.
            auth0Url(siteKey)
                .doOnSuccess { url -> settingsManager.auth0Url = url }
                .map<SiteRepository.SiteKeyStatus> { SiteRepository.SiteKeyStatus.Valid }
                .toSingle(siteKeyStatus)
        }
    }

    /**
     * Determine the siteKey's validity based on the validation response.
     */
    private fun parseSiteKeyStatus(response: Response<ResponseWrapper<Boolean>>): SiteRepository.SiteKeyStatus =
        when (response.code()) {
            // The siteKey specified was malformed
            400 -> SiteRepository.SiteKeyStatus.Unknown
            else -> when (response.body()?.data) {
                // There was an unknown server error. We're not sure here.
                null -> SiteKeyStatus.Unknown
                // We found a site with this siteKey, so it's valid
                true -> SiteKeyStatus.Valid
                // We were told that the site was invalid
                false -> SiteKeyStatus.Invalid
            }
        }

    /**
     * Switches the siteKey and clears any users if the site key changed. If the site key
     * is the same as the current one then don't clear any users (or the user out), otherwise
     * the site key will be updated in settings.
     *
     * @param siteKeyStatus The site key validity
     * @param siteKey The site key in question
     */
    private fun applySiteSwitch(siteKeyStatus: SiteKeyStatus, siteKey: String) {
        if (siteKeyStatus != SiteKeyStatus.Unknown) {
            siteStore.setSiteAndFeatures(
                site = Site(key = siteKey)
            )
        }

        // Runs for every status, including Unknown, so a malformed new key still clears stored
        // users and settings.
        if (settingsManager.siteKey != siteKey) {
            Arbor.d("User switched sites; clearing settings")
            // Clearing comes before writing the new key so the clear cannot erase it.
            settingsManager.clear()
            authenticationManager.clear()
            settingsManager.siteKey = siteKey
        }
    }
}
