/*
 * Wraps each kind of value shown in a browse list in a sealed family of row items, each carrying
 * an id. The id comes from the wrapped value, from a fixed label, or from an explicit constructor
 * argument. The marker interfaces NonSelectableItem, TitledViewItem and SearchResultItem let
 * callers group rows without matching every subclass. Search rows also choose their own layout
 * kind or selection state from their data.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.ui.widget.browse.rows.description

/**
 * The out variance lets lists that mix item kinds be typed with a common supertype argument, such
 * as BrowseViewItem<Any?>.
 */
sealed class BrowseViewItem<out T> {
    /**
     * Open so that subclasses taking id as a constructor property can override it; they also pass
     * the same value up, so both copies agree.
     */
    open val id: String?
    abstract val value: T

    constructor(id: String?) {
        this.id = id
    }

    /**
     * A single shared instance; as a NonSelectableItem it is meant to be skipped by selection
     * handling.
     */
    object EmptyViewItem : BrowseViewItem<Unit>(id = ""), NonSelectableItem {
        override val value = Unit
    }

    // ICCMP
    data class DocumentViewItem(override val value: ICCMPObject) : BrowseViewItem<ICCMPObject>(value.id)

    data class FolderViewItem(override val value: ICCMPObject) : BrowseViewItem<ICCMPObject>(value.id)

    /**
     * The id is a fixed label, and the value is always Unit, so every LoadingViewItem is equal to
     * every other.
     */
    data class LoadingViewItem(override val value: Unit = Unit) : BrowseViewItem<Unit>("Loading")

    data class PlaceholderViewItem(override val value: Unit = Unit) : BrowseViewItem<Unit>("Placeholder"), NonSelectableItem

    /**
     * The id is the suggestion text itself, so two suggestions with identical text get the same
     * id.
     */
    data class SearchSuggestionViewItem(override val value: String) : BrowseViewItem<String>(value), NonSelectableItem

    // Tasks
    data class TaskViewItem(override val value: Task) : BrowseViewItem<Task>(value.subject?.id ?: value.id)

    // Security Admin
    data class UserViewItem(override val value: ICCMPObject) : BrowseViewItem<ICCMPObject>(value.id)
    data class GroupViewItem(override val value: ICCMPObject) : BrowseViewItem<ICCMPObject>(value.id)

    // Unsupported Tasks grouped view item
    data class UnsupportedTasksGroupedViewItem(override val value: List<Task>) : BrowseViewItem<List<Task>>("UnsupportedTasksGroupedViewItem")
    data class UnsupportedTaskViewItem(override val value : Task) : BrowseViewItem<Task>(value.id)

    /**
     * orEmpty collapses a null account id to one shared value, so several providers without ids
     * end up with identical ids.
     */
    data class StorageProviderViewItem(override val value: StorageProvider) : BrowseViewItem<StorageProvider>(value.identityProviderAccountId.orEmpty())
    data class PendingStorageProviderViewItem(override val value: Invitation) : BrowseViewItem<Invitation>(value.invitationId.orEmpty())
    /**
     * displayBreadcrumbs is private and is exposed read-only through isDisplayBreadcrumbs.
     */
    data class StorageProviderContentViewItem(override val value: StorageProviderContainer, val providerId:String, private val displayBreadcrumbs:Boolean) : BrowseViewItem<StorageProviderContainer>(value.id.orEmpty())
    {
        val isDisplayBreadcrumbs get() = displayBreadcrumbs
    }

    /**
     * The id is the title text; TitledViewItem makes the row non-selectable.
     */
    data class DisplayedTitleViewItem(override val value:String) : BrowseViewItem<String>(value), TitledViewItem
    data class HiddenTitleViewItem(override val value:String) : BrowseViewItem<String>(value), TitledViewItem
    /**
     * Unlike most items, the id is not derived from value; it defaults to null unless given.
     */
    data class TestViewItem (
        override val value: ICCMPObject,
        override val id: String? = null,
    ) : BrowseViewItem<ICCMPObject>(id)
    data class TagViewItem(
        override val value: ICCMPObject,
        override val id: String? = null,
    ) : BrowseViewItem<ICCMPObject>(id)

    data class TagAddTitleViewItem(override val value: String) : BrowseViewItem<String>(value),
        TitledViewItem

    interface NonSelectableItem
    /**
     * Every titled item is non-selectable; the data classes' value property satisfies the String
     * value declared here.
     */
    interface TitledViewItem : NonSelectableItem
    {
        val value: String
    }

    /**
     * Lets callers read the SearchResult from any of the four search row kinds without knowing
     * which one it is.
     */
    interface SearchResultItem {
        val value: SearchResult
    }

    data class SearchResultViewItem(override val value: SearchResult) : BrowseViewItem<SearchResult>(value.result?.id.orEmpty()), SearchResultItem
    {
        // Description takes priority. A result with a description and a breadcrumb gives
        // SEARCH_RESULT_WITH_DESCRIPTION. With a blank description and a breadcrumb it gives
        // TWO_LINE. A null result or blank breadcrumb gives ONE_LINE.
        val viewType: BrowseItemKind
            get() = when
            {
                value.description.isNotBlank() -> BrowseItemKind.SEARCH_RESULT_WITH_DESCRIPTION
                value.result?.breadcrumbString.isNullOrBlank().not() -> BrowseItemKind.SEARCH_RESULT_TWO_LINE
                else -> BrowseItemKind.SEARCH_RESULT_ONE_LINE
            }
    }

    /**
     * The id must be supplied explicitly here, unlike the other search rows.
     */
    data class SearchSubjectViewItem(override val value: SearchResult, override val id: String) : BrowseViewItem<SearchResult>(id), SearchResultItem
    data class SearchResultTagViewItem(
        override val value: SearchResult,
        override val id: String = value.result?.id.orEmpty(),
        val selected : Boolean = false,
        val displaySelectionInverse:Boolean = false
    ) : BrowseViewItem<SearchResult>(id), SearchResultItem
    {
        // The copy keeps id, value and displaySelectionInverse; only selected changes.
        fun asSelected() = copy(selected = true)
    }

    data class SearchResultTestViewItem(
        override val value: SearchResult,
        override val id: String = value.result?.id.orEmpty(),
        val selected : Boolean = false
    ) : BrowseViewItem<SearchResult>(id), SearchResultItem
    {
        fun asSelected() = copy(selected = true)
    }
}
