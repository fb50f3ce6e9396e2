/*
 * Implements AuthRepository on top of UserAPI, Gson and a shared MutableValueStore of AuthUser.
 * getUserInfo and loginWithIdToken both write the user they obtain into the store and then answer
 * with the store's first emission. As a result, the caller and every observeAuthUser subscriber
 * see the same stored value. A failed user-info response becomes a ResponseException.
 */
package com.melrolio.android.melrolio.auth

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melrolio.android.melrolio.api.UserAPI
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.models.JwtPayload
import com.melrolio.android.melrolio.models.authentication.AuthDevice
import com.melrolio.android.melrolio.models.authentication.toAuthUser
import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.melrolio.android.melrolio.rxtext.ConfigProvider
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.Single
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

internal class AuthRepositoryImpl constructor(
    private val authUserStore: MutableValueStore<AuthUser>,
    private val userAPI: UserAPI,
    private val gson: Gson,
    private val pkceHelper: ConfigProvider
) : AuthRepository {
    private object UpdateDeviceResponseMapper : Function<Response<ResponseBody>, ResponseBody> {
        override fun apply(it: Response<ResponseBody>) = responseMapper(it)
    }

    private object UserInfoResponseMapper : Function<Response<JsonObject>, JsonObject> {
        override fun apply(it: Response<JsonObject>): JsonObject {
            if (it.isSuccessful) {
                // If a successful response has no body, this throws NullPointerException, and the
                // Single reports it as an error.
                return it.body()!!
            } else {
                val code = it.code()
                val errorBody = it.errorBody()
                // Uses the HTTP status message when the response carries no error body.
                val message = errorBody?.string() ?: it.message()
                throw ResponseException(code, message, errorBody)
            }
        }
    }

    override fun updateDevice(
        deviceUniqueId: String,
        biometricToken: String,
        fcmToken: String
    ) = userAPI.updateDevice(
        deviceUniqueId,
        AuthDevice(biometricToken, fcmToken)
    ).map(UpdateDeviceResponseMapper)

    override fun observeAuthUser() = authUserStore.observe()

    override fun getUserInfo(): Single<AuthUser> {
        return userAPI.getUserInfoObservable()
            .map(UserInfoResponseMapper)
            .map { userInfo ->
                // Rewrap "priv" as a one-element JSON array holding its string value
                val priv = userInfo.get("priv")
                // Only a scalar is wrapped, so {"priv":"admin"} becomes {"priv":["admin"]}. An
                // array, JSON null or missing key is left unchanged. A JSON object here makes
                // asString throw.
                if (priv != null && !priv.isJsonNull && !priv.isJsonArray) {
                    val privArrayElement = JsonArray()
                    privArrayElement.add(priv.asString)
                    userInfo.remove("priv")
                    userInfo.add("priv", privArrayElement)
                }
                gson.fromJson(userInfo, AuthUser::class.java)
            }
            .doOnSuccess { user -> authUserStore.onResult(user) }
            .flatMap { observeAuthUser().firstOrError() }
    }

    override fun loginWithIdToken(idToken: String): Single<AuthUser> {
        // Single.just takes an already computed value, so decoding runs when this method is
        // called, not on subscription. A decode failure therefore throws to the caller instead of
        // erroring the Single.
        return Single.just(pkceHelper.decodeJwtPayload(idToken))
            .map { jwtPayloadJson ->
                val jwtPayload = gson.fromJson(jwtPayloadJson, JwtPayload::class.java)
                jwtPayload.toAuthUser()
            }
            .doOnSuccess(authUserStore::onResult)
            .flatMap { observeAuthUser().firstOrError() }
    }
}
