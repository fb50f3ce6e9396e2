/*
 * Lists, adds and removes favorites on the one path v1/search/favorites, told apart only by HTTP
 * method.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.favorite.Favorite
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST

interface FavoriteAPI {
    @GET("v1/search/favorites")
    fun getFavorites(): Single<Response<ResponseListWrapper<Favorite>>>

    @POST("v1/search/favorites")
    fun favoriteCcmp(@Body body: CCMPObject): Completable

    @HTTP(method = "DELETE", path = "v1/search/favorites", hasBody = true)
    fun unfavoriteCcmp(@Body body: CCMPObject): Completable
}
