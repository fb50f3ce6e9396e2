/*
 * Implements StorageProviderManager by passing each call to StorageProviderAPI, except adding a
 * provider, which first authenticates through AuthenticationAPI. Read calls send their Single
 * through the list or single response-wrapper transformer to unwrap the payload, while update and
 * removal return the API's Completable unchanged. Adding a provider calls authenticate, maps the
 * Retrofit Response to an AuthToken, uses that token's access token to create the link, and logs
 * the outcome. The mapper and the log callbacks are stateless singleton objects shared across
 * calls.
 */
package com.melrolio.android.melrolio.hubmanagers

import com.melrolio.android.melrolio.api.AuthenticationAPI
import com.melrolio.android.melrolio.api.StorageProviderAPI
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderSearch
import com.melrolio.android.melrolio.models.storageprovider.body.CreateLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.PatchProviderBody
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import retrofit2.Response

internal class StorageProviderManagerImpl(
    private val storageProviderAPI: StorageProviderAPI,
    private val authenticationAPI: AuthenticationAPI
) : StorageProviderManager {

    /**
     * The site is passed to authentication as "tenant:" followed by siteKey, so a siteKey of demo
     * is sent as tenant:demo. createLink runs only if authentication and token mapping both
     * succeed, and the logging callbacks observe the result without swallowing errors from either
     * step.
     */
    override fun addProvider(
        siteKey: String,
        username: String,
        password: String
    ): Completable {
        return authenticationAPI.authenticate(
            "password",
            "openid profile tnt_profile privileges offline_access",
            username,
            password,
            "tenant:$siteKey"
        )
            .map(AuthTokenResponseMapper)
            .flatMapCompletable { token ->
                return@flatMapCompletable storageProviderAPI.createLink(
                    "melrolio",
                    CreateLinkBody(token.accessToken)
                )
            }
            .doOnComplete(ProviderAddedLogAction)
            .doOnError(ProviderAddErrorLogger)
    }

    override fun getProviders(): Single<List<StorageProvider>> {
        return storageProviderAPI.getProviders()
            .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    /**
     * The storage provider id is passed both as the first API argument and inside
     * PatchProviderBody alongside the notification flag.
     */
    override fun setProviderEmailNotifications(storageProviderId: String, emailNotifications: Boolean): Completable {
        val body = PatchProviderBody(
            storageProviderId,
            emailNotifications
        )

        return storageProviderAPI.updateProviderEmailNotifications(storageProviderId, body)
    }

    override fun removeProvider(storageProviderId: String): Completable {
        return storageProviderAPI.deleteLink(storageProviderId)
    }

    override fun getProviderRootContent(providerId: String): Single<List<StorageProviderContainer>> {
        return storageProviderAPI.getProviderRootContent(providerId)
            .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    override fun getProviderFolderContent(providerId: String, providerFolderId: String): Single<List<StorageProviderContainer>> {
        return storageProviderAPI.getProviderFolderContent(providerId, providerFolderId)
            .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    override fun searchProviderRoot(providerId: String, query: String): Single<StorageProviderSearch> {
        return storageProviderAPI.searchProviderRoot(providerId, query)
            .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override fun searchProviderFolder(providerId: String, providerFolderId: String, query: String): Single<StorageProviderSearch> {
        return storageProviderAPI.searchProviderFolder(providerId, providerFolderId, query)
            .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override fun getProviderFileMeta(providerId: String, providerFileId: String): Single<StorageProviderContainer> {
        return storageProviderAPI.getProviderFileMeta(providerId, providerFileId)
            .compose(ResponseWrapper.SingleResponseTransformer())
    }

    /**
     * Converts the raw Retrofit Response with responseMapper; a ResponseException thrown here
     * becomes an error of the returned Completable, so createLink is never called.
     */
    private object AuthTokenResponseMapper : Function<Response<AuthToken>, AuthToken> {
        @Throws(ResponseException::class)
        override fun apply(it: Response<AuthToken>): AuthToken {
            return responseMapper(it)
        }
    }

    private object ProviderAddedLogAction : Action {
        override fun run() {
            com.toxicbakery.logging.Arbor.d("Successfully added provider.")
        }
    }

    /**
     * Runs for failures in authentication, token mapping or link creation, logging the error with
     * Arbor while the error still continues downstream to the subscriber.
     */
    private object ProviderAddErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            com.toxicbakery.logging.Arbor.e(error, "Failed to add provider.")
        }
    }
}
