/*
 * Declares a Retrofit interface for user, membership and device endpoints, whose methods return
 * RxJava types that send the request when subscribed. Most calls return Single<Response<...>>,
 * which succeeds even on error statuses, so callers must check isSuccessful and unwrap the
 * ResponseWrapper or ResponseListWrapper body themselves. Paths are relative, so the host comes
 * from the Retrofit builder's base URL.
 */
package com.melrolio.android.melrolio.api

import com.google.gson.JsonObject
import com.melrolio.android.melrolio.models.authentication.AuthDevice
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.melrolio.android.melrolio.models.ccmp.user.AdminUserPatch
import com.melrolio.android.melrolio.models.ccmp.user.PasswordUserPatch
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.models.ccmp.user.UserPatch
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface UserAPI {

    /**
     * Completable carries no body: it completes on a 2xx status and errors otherwise, so the
     * device check is read from success or failure alone.
     */
    @HEAD("v1/principal/users/me/devices/{deviceId}")
    fun checkDeviceId(@Path("deviceId") deviceId: String): Completable

    @HTTP(method = "DELETE", path = "v1/principal/users/{userId}/memberships", hasBody = true)
    fun deleteUserMemberships(@Path("userId") userId : String, @Body memberships: List<Membership> ): Single<Response<ResponseBody>>

    @DELETE("v1/principal/users/me/devices/{device_id}/fcmToken")
    fun deregisterNotifications(@Path("device_id") deviceId: String): Single<Response<ResponseBody>>

    @GET("v1/principal/users/me/login-info")
    fun getLoginInfo(): Single<Response<ResponseWrapper<LoginUserInfo>>>

    @GET("v1/principal/users/{userId}")
    fun getUserById(@Path("userId") userId: String): Single<Response<ResponseWrapper<User>>>

    // Get current user info
    @GET("auth/connect/userinfo")
    fun getUserInfoObservable(): Single<Response<JsonObject>>

    @GET("v1/principal/users/{userId}/memberships")
    fun getUserMemberships(@Path("userId") userId : String): Single<Response<ResponseListWrapper<LinkableCCMPObject>>>

    /**
     * Same path as getUserById, but the relative URL adds calling_context as a query key with no
     * value.
     */
    @GET("v1/principal/users/{userId}?calling_context")
    fun getUserWithContextById(@Path("userId") userId: String): Single<Response<ResponseWrapper<User>>>

    /**
     * This and the next two methods PATCH the same path and differ only in the body type, which
     * decides which fields get serialized.
     */
    @PATCH("v1/principal/users/{userId}")
    fun patchUserPassword(@Path("userId") userId: String, @Body passwordUserPatch: PasswordUserPatch): Single<Response<ResponseWrapper<User>>>

    @PATCH("v1/principal/users/{userId}")
    fun patchUserWithId(@Path("userId") userId: String, @Body userPatch: UserPatch): Single<Response<ResponseWrapper<User>>>

    @PATCH("v1/principal/users/{userId}")
    fun patchUserWithIdAsAdmin(@Path("userId") userId: String, @Body adminUserPatch: AdminUserPatch): Single<Response<ResponseWrapper<User>>>

    /**
     * Counterpart of deleteUserMemberships: same path and body shape, sent as POST.
     */
    @POST("v1/principal/users/{userId}/memberships")
    fun postUserMemberships(@Path("userId") userId : String, @Body memberships: List<Membership> ): Single<Response<ResponseBody>>

    @PATCH("v1/principal/users/me/devices/{deviceUniqueId}")
    fun updateDevice(@Path("deviceUniqueId") deviceUniqueId: String, @Body authDevice: AuthDevice): Single<Response<ResponseBody>>
}
