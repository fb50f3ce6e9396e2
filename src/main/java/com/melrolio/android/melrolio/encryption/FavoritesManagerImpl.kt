/*
 * Implements favorites on top of a remote favorites API and a navigation registry. Add and remove
 * first call the API, then push a favorite-state change request so navigation data reflects the
 * new state. The list lookup unwraps the API's list response and keeps only supported object
 * types. Whether users and groups are supported depends on the logged-in user's privileges, read
 * from a shared login info store.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.FavoriteAPI
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.favorite.Favorite
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.CcmpChangeRequest
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeType
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class FavoritesManagerImpl constructor(
    private val favoriteAPI: FavoriteAPI,
    private val navigableDataProviderStore: NavMapRegistry,
    private val loginUserInfoStore: MutableValueStore<LoginUserInfo>
) : FavoritesManager {

    /**
     * andThen subscribes to the state change only after the API call completes, so an API error
     * skips the local update.
     */
    override fun addFavorite(ccmpObject: ICCMPObject): Completable {
        return favoriteAPI.favoriteCcmp(ccmpObject.toCcmpObject()).andThen(setFavoriteState(ccmpObject, true))
    }

    override fun removeFavorite(ccmpObject: ICCMPObject): Completable {
        return favoriteAPI.unfavoriteCcmp(ccmpObject.toCcmpObject()).andThen(setFavoriteState(ccmpObject, false))
    }

    /**
     * Emits true on the first favorite whose id matches, or false when none match. No type
     * filtering is applied here, unlike getFavorites.
     */
    override fun isFavorite(id: String): Single<Boolean> {
        return favoriteAPI.getFavorites()
            .compose(ResponseListWrapper.SingleResponseListTransformer())
            .flatMapObservable { list -> Observable.fromIterable(list) }
            .filter { it.id == id }
            .map { true }
            .first(false)
    }

    /**
     * Keeps the API order and drops unsupported entries. Example: DOCUMENT, USER and another type,
     * without SEARCH_GROUPS, gives only the DOCUMENT.
     */
    override fun getFavorites(): Single<List<Favorite>> {
        return favoriteAPI.getFavorites()
            .compose(ResponseListWrapper.SingleResponseListTransformer())
            .map {
                val results = mutableListOf<Favorite>()
                for (result in it) {
                    if (isSupportedFavorite(result)) {
                        results.add(result)
                    }
                }

                results
            }
    }

    /**
     * Only id, objectType and name are carried into the request object.
     */
    private fun ICCMPObject.toCcmpObject(): CCMPObject {
        return CCMPObject(id, objectType = objectType, name = this.name)
    }

    /**
     * Blocks the calling thread until the login store emits. It is read again for each user or
     * group entry.
     */
    private fun hasSearchGroupsPrivilege(): Boolean {
        return loginUserInfoStore.observe()
            .map { loginInfo -> loginInfo.privileges }
            .map { privileges -> privileges.contains(Privilege.SEARCH_GROUPS) }
            .blockingFirst()
    }

    // Users and groups are only supported when the logged-in user may search groups.
    private fun isSupportedFavorite(favoriteObject: Favorite): Boolean {
        // Documents and folders always pass. Any other type is dropped.
        return when (favoriteObject.objectType) {
            ObjectType.DOCUMENT, ObjectType.FOLDER -> true
            ObjectType.USER, ObjectType.GROUP -> hasSearchGroupsPrivilege()
            else -> false
        }
    }

    /**
     * Wraps the new favorited flag and the object in a change request and hands it to the
     * registry.
     */
    private fun setFavoriteState(ccmpObject: ICCMPObject, favorited: Boolean): Completable {
        val changeRequest = CcmpChangeRequest(ChangeType.Favorite(favorited), ccmpObject)
        return navigableDataProviderStore.navigateTo(changeRequest)
    }
}
