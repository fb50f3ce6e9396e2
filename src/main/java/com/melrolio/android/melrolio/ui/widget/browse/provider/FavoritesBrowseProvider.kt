/*
 * Shows the user's favorites as one list that is never paged. loadInitialItems fetches the
 * favorites and maps each one to a view row by its object type. It wraps the rows in a new
 * NavValue owned by this provider, and the inherited loadInitialPage then puts the title row in
 * front. hasMore is always false and loadNextPage throws, so only the first page can be loaded.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.encryption.FavoritesManager
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.favorite.Favorite
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.Processor
import io.reactivex.Single

class FavoritesBrowseProvider  (
    private val favoriteManager: FavoritesManager,
    title: String,
    private val processorFactory: (BaseBrowseProvider) -> Processor
) : BaseBrowseProvider2(title) {


    /**
     * Declared as a getter, so each read builds a new NavValue pointing at this provider rather
     * than sharing one.
     */
    override val valueFactory: NavValue get() = NavValue(browseProvider = this)

    /**
     * Each call runs the injected factory again, giving a new processor bound to this provider.
     */
    override fun createItemMapper(): Processor = processorFactory(this)

    /**
     * Throws at once because there is no second page; hasMore returns false to match.
     */
    override fun loadNextPage(): Single<NavValue> {
        throw Exception("Unsupported")
    }

    override fun loadInitialItems(): Single<NavValue> {
        return favoriteManager.getFavorites()
            .map(this::mapToBrowseViewItemList)
    }

    override fun hasMore(): Boolean {
        return false
    }

    /**
     * Any object type outside these four throws inside the Rx map, so the whole Single fails
     * instead of skipping that one favorite.
     */
    private fun mapToBrowseViewItemList(favorites: List<Favorite>): NavValue {
        val browseItems = favorites.map { favorite ->
            when (favorite.objectType) {
                ObjectType.DOCUMENT -> BrowseViewItem.DocumentViewItem(favorite)
                ObjectType.FOLDER -> BrowseViewItem.FolderViewItem(favorite)
                ObjectType.USER -> BrowseViewItem.UserViewItem(favorite)
                ObjectType.GROUP -> BrowseViewItem.GroupViewItem(favorite)
                else -> throw Exception("Unsupported favorite type ${favorite.objectType}")
            }
        }
        return valueFactory.withBrowseItems(browseItems)
    }
}
