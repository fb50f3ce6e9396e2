/*
 * Implements the user repository on top of the user and security HTTP APIs and several app stores.
 * The three update methods call nullableUserAPI and inspect the raw HTTP response themselves,
 * turning a failure into a Throwable that carries the server's first error message. The remaining
 * calls use userAPI or securityAPI with shared response transformers. getLoginInfo is the one call
 * with side effects: a successful result is written into the site, settings, privilege and
 * user-info stores, and getPrivileges reads back whatever the privilege store holds.
 */
package com.melrolio.android.melrolio.user

import com.google.gson.Gson
import com.melrolio.android.melrolio.api.DistributionAPI
import com.melrolio.android.melrolio.api.SecurityAPI
import com.melrolio.android.melrolio.api.UserAPI
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.melrolio.android.melrolio.models.ccmp.user.AdminUserPatch
import com.melrolio.android.melrolio.models.ccmp.user.PasswordUserPatch
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.models.ccmp.user.UserPatch
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.response.SingleResponseBodyTransformer
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.store2.SiteStore
import io.reactivex.Single
import java.io.IOException
import java.util.Date

internal class UserRepositoryImpl constructor(

    private val distributionAPI: DistributionAPI,
    private val securityAPI: SecurityAPI,
    private val settingsManager: SettingsStore,
    private val siteStore: SiteStore,
    private val userAPI: UserAPI,
    private val nullableUserAPI: UserAPI,
    private val userPrivilegeStore: PrivilegeStore,
    private val userInfoStore: MutableValueStore<LoginUserInfo>,
    private val gson: Gson
) : UserRepository {

    /**
     * Reads the persistent-login switch from the site's mobile settings; getLoginInfo copies it
     * into the settings store.
     */
    private val LoginUserInfo.shouldPersistLogin: Boolean
        get() = this.site.settings.mobileSettings.persistentLoginEnabled

    override fun getPrivileges(): List<Privilege> = userPrivilegeStore.value

    override fun updateUserAsAdmin(user: User): Single<User> {
        // The admin patch carries account fields that the profile patch leaves out: username,
        // start and end dates, notes and password expiration. The id goes in the request path, not
        // in the patch.
        val patch = AdminUserPatch(
            username = user.name,
            givenName = user.givenName,
            middleName = user.middleName,
            surname = user.surname,
            email = user.email,
            startDate = user.startDate,
            endDate = user.endDate,
            address = user.address,
            city = user.city,
            state = user.state,
            zipCode = user.zipCode,
            notes = user.notes,
            passwordExpirationDate = user.passwordExpirationDate,
            passwordExpirationDays = user.passwordExpirationDays,
            phoneExtension = user.phoneExtension)

        return nullableUserAPI.patchUserWithIdAsAdmin(user.id, patch)
            .flatMap {
                // http failures
                if (it.isSuccessful) {
                    // A successful response yields the data field of the parsed body.
                    Single.just(it.body()?.data)
                } else {
                    // The error body is parsed with Gson into a ResponseWrapper. When its error or
                    // message list is null or empty, a generic message is used; otherwise only the
                    // first message is kept, so messages ["Email in use", "Bad zip"] fail with
                    // "Email in use".
                    val error = gson.fromJson(it.errorBody()?.charStream(), ResponseWrapper::class.java).error
                    val errors = error?.messages
                    if (errors.isNullOrEmpty()) {
                        Single.error(Throwable("Failed to save user."))
                    } else {
                        Single.error(Throwable(errors[0]))
                    }
                }
            }
    }

    override fun updateUserProfile(user: User): Single<User> {

        // The profile patch holds only name, contact and address fields, so this update sends no
        // username, dates, notes or password expiry.
        val patch = UserPatch(
            givenName = user.givenName,
            middleName = user.middleName,
            surname = user.surname,
            email = user.email,
            address = user.address,
            city = user.city,
            state = user.state,
            zipCode = user.zipCode,
            phoneExtension = user.phoneExtension)


        return nullableUserAPI.patchUserWithId(user.id, patch)
            .flatMap {
                // http failures
                if (it.isSuccessful) {
                    Single.just(it.body()?.data)
                } else {
                    val error = gson.fromJson(it.errorBody()?.charStream(), ResponseWrapper::class.java).error
                    val errors = error?.messages
                    if (errors.isNullOrEmpty()) {
                        Single.error(Throwable("Failed to save user."))
                    } else {
                        Single.error(Throwable(errors[0]))
                    }
                }
            }
    }

    /**
     * Sends only the new password, then handles the response exactly as the other update methods
     * do, including the same generic failure text.
     */
    override fun updateUserPassword(userId: String, password: String): Single<User> =
        nullableUserAPI.patchUserPassword(userId, PasswordUserPatch(password))
            .flatMap {
                // http failures
                if (it.isSuccessful) {
                    Single.just(it.body()?.data)
                } else {
                    val error = gson.fromJson(it.errorBody()?.charStream(), ResponseWrapper::class.java).error
                    val errors = error?.messages
                    if (errors.isNullOrEmpty()) {
                        Single.error(Throwable("Failed to save user."))
                    } else {
                        Single.error(Throwable(errors[0]))
                    }
                }

            }

    /**
     * Uses userAPI with the body transformer, then drops the body so callers only see completion
     * or an error.
     */
    override fun deleteUserMemberships(userId: String, memberships: List<Membership>): Single<Unit> =
        userAPI.deleteUserMemberships(userId, memberships)
            .compose(SingleResponseBodyTransformer())
            .map { Unit }


    /**
     * Expires the user by sending a patch whose only supplied value is an end date of the current
     * moment. Failures are handled by the shared transformer, not by the Gson message parsing used
     * in updateUserAsAdmin.
     */
    override fun expireUser(userId: String): Single<User> =
        userAPI.patchUserWithIdAsAdmin(userId, AdminUserPatch(endDate = Date()))
            .compose(ResponseWrapper.SingleResponseTransformer())


    override fun getLoginInfo(): Single<LoginUserInfo> {

        return userAPI.getLoginInfo()
            .compose(ResponseWrapper.SingleResponseTransformer())
            .doOnSuccess {
                siteStore.setSiteAndFeatures(it.site, it.enabledFeatures)
                settingsManager.isUserPersistent = it.shouldPersistLogin
                userPrivilegeStore.onResult(it.privileges)
                userInfoStore.onResult(it)
            }
    }

    /**
     * Fetches the user through the context endpoint and unwraps it with the single-item
     * transformer.
     */
    override fun getUserById(userId: String): Single<User> =
        userAPI.getUserWithContextById(userId)
            .compose(ResponseWrapper.SingleResponseTransformer())


    /**
     * The list transformer unwraps the list payload of the response.
     */
    override fun getUserMemberships(userId: String): Single<List<LinkableCCMPObject>> =
        userAPI.getUserMemberships(userId)
            .compose(ResponseListWrapper.SingleResponseListTransformer())


    override fun getUserSecurity(userId: String, query: Query): Single<List<Security>> =
        securityAPI.getUserSecurity(userId, query)
            .compose(ResponseListWrapper.SingleResponseListTransformer())


    /**
     * Unlike the membership calls, no response transformer is applied; an unsuccessful response
     * fails the Single.
     */
    override fun patchUserSecurity(userId: String, securityPatches: List<SecurityPatch>): Single<Unit> =
        securityAPI.patchUserSecurity(userId, securityPatches)
            .map { if (!it.isSuccessful) throw IOException("HTTP " + it.code()) }


    /**
     * Mirror of deleteUserMemberships: posts the memberships and discards the response body.
     */
    override fun postUserMemberships(userId: String, memberships: List<Membership>): Single<Unit> =
        userAPI.postUserMemberships(userId, memberships)
            .compose(SingleResponseBodyTransformer())
            .map { Unit }
}
