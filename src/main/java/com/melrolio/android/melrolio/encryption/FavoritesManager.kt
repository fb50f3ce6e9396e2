/*
 * Contract for adding, removing, listing and checking favorites; add and remove only complete or
 * fail, and lookups emit one value.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.favorite.Favorite
import io.reactivex.Completable
import io.reactivex.Single

interface FavoritesManager {
    fun addFavorite(ccmpObject: ICCMPObject): Completable
    fun removeFavorite(ccmpObject: ICCMPObject): Completable
    fun getFavorites(): Single<List<Favorite>>
    fun isFavorite(id: String): Single<Boolean>
}
