/*
 * Drives a RecyclerView of browse rows, picking a row holder and layout for each kind of
 * BrowseViewItem. The path runs from items through getItemViewType, which maps each item to a
 * BrowseItemKind ordinal via viewTypeOf; onCreateViewHolder turns that ordinal back into a kind
 * and inflates the matching layout; onBindViewHolder then casts the item to the class the holder
 * expects. Both directions depend on the same item-to-kind mapping, so a change to one side must
 * be mirrored in the other. Every holder also gets a view tag under
 * R.id.browse_item_tag_needs_decoration telling whether its row should be decorated.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.DocumentRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.FolderRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.GroupRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.PendingStorageProviderViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.PlaceholderRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchRowHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchSubjectViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.SearchSuggestionViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.TagAddTitleRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.TagRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.TaskDueRowHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.TaskRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.TitleRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.UnsupportedTaskViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.UnsupportedTasksRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.rows.UserRowViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.storageprovider.StorageContainerViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.storageprovider.StorageProviderViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test.SearchRowTestViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test.TestRowViewHolder
import com.melrolio.android.melrolio.util.autoNotify
import kotlin.properties.Delegates
import com.melrolio.android.melrolio.ui.widget.browse.BrowseItemKind as BrowseItemType

/**
 * browseContext is handed to nearly every row holder it creates; decorated chooses how list
 * changes are announced and is fixed for the adapter's lifetime.
 */
class BrowseAdapter(
    private val browseContext: BrowseContext,
    private val decorated: Boolean = true
) : RecyclerView.Adapter<BrowseRowViewHolder<*, *, *>>() {

    /**
     * Every assignment fires the observer, even when the new list equals the old one, so callers
     * should assign a fresh list only when the content really changed.
     */
    var items: List<BrowseViewItem<*>> by Delegates.observable(emptyList()) { _, oldList, newList ->
        if (decorated) {
            // autoNotify receives both lists and treats two items as the same row when their ids
            // match, so ids must be stable across updates for rows to be matched rather than
            // replaced.
            autoNotify(oldList, newList) { o, n -> o.id == n.id }
        } else {
            // Without decoration the whole list is rebound at once, with no per-row change
            // notifications.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : BrowseRowViewHolder<*, *, *> {
        // viewType is always an ordinal produced by getItemViewType, so indexing values() recovers
        // the exact kind; a number not produced that way would throw
        // ArrayIndexOutOfBoundsException.
        val itemType = BrowseItemType.values()[viewType]
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // attachment to the RecyclerView, which adds the view itself.
        val inflate: (layoutResource: Int) -> View = { resource -> inflater.inflate(resource, parent, false) }

        val viewHolder = when(itemType) {
            BrowseItemType.DISPLAYED_TITLE -> {
                val itemView = inflate(R.layout.item_displayed_title_row)
                TitleRowViewHolder(itemView)
            }
            BrowseItemType.DOCUMENT -> {
                // DOCUMENT, FOLDER, TEST, TAG, GROUP and USER all share item_browse_row and differ
                // only in the holder that binds it.
                val itemView = inflate(R.layout.item_browse_row)
                DocumentRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.FOLDER -> {
                val itemView = inflate(R.layout.item_browse_row)
                FolderRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.HIDDEN_TITLE -> {
                val itemView = inflate(R.layout.item_hidden_title_row)
                PlaceholderRowViewHolder(itemView)
            }
            BrowseItemType.LOADING -> {
                val itemView = inflate(R.layout.item_browse_loading_row)
                PlaceholderRowViewHolder(itemView)
            }
            BrowseItemType.PLACEHOLDER -> {
                // This kind inflates nothing: an empty View built in code stands in for the row.
                val itemView = View(parent.context) // Placeholder view
                PlaceholderRowViewHolder(itemView)
            }
            BrowseItemType.SEARCH_RESULT_ONE_LINE -> {
                val itemView = inflate(R.layout.item_browse_search_one_line_row)
                SearchRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.SEARCH_RESULT_TWO_LINE -> {
                val itemView = inflate(R.layout.item_browse_search_two_line_row)
                SearchRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.SEARCH_RESULT_WITH_DESCRIPTION -> {
                val itemView = inflate(R.layout.item_browse_search_with_description_row)
                SearchRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.SEARCH_SUGGESTION -> {
                val itemView: View = inflate(R.layout.item_search_suggestion_row)
                SearchSuggestionViewHolder(browseContext, itemView)
            }
            BrowseItemType.SEARCH_SUGGESTION_HEADER -> {
                val itemView = inflate(R.layout.item_search_suggestion_header_row)
                PlaceholderRowViewHolder(itemView)
            }
            BrowseItemType.SEARCH_SUBJECT -> {
                val itemView: View = inflate(R.layout.item_search_row_subject)
                SearchSubjectViewHolder(browseContext, itemView)
            }
            BrowseItemType.SELECTION_TEST -> {
                val itemView = inflate(R.layout.item_browse_selection_test_row)
                SearchRowTestViewHolder(browseContext, itemView)
            }
            BrowseItemType.PENDING_STORAGE_PROVIDER -> {
                val itemView = inflate(R.layout.item_browse_row_pending_storage_provider)
                PendingStorageProviderViewHolder(browseContext, itemView)
            }
            BrowseItemType.STORAGE_PROVIDER -> {
                val itemView = inflate(R.layout.item_browse_row_overflow)
                StorageProviderViewHolder(browseContext, itemView)
            }
            BrowseItemType.STORAGE_PROVIDER_CONTENT -> {
                val itemView = inflate(R.layout.item_search_contenthub_row)
                StorageContainerViewHolder(browseContext, itemView)
            }
            BrowseItemType.TEST -> {
                val itemView = inflate(R.layout.item_browse_row)
                TestRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.SELECTION_TAG -> {
                val itemView = inflate(R.layout.item_browse_selection_tag_row)
                SearchRowHolder(browseContext, itemView)
            }
            BrowseItemType.TAG -> {
                val itemView = inflate(R.layout.item_browse_row)
                TagRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.TAG_ADD_TITLE -> {
                val itemView: View = inflate(R.layout.item_tag_add_title_row)
                TagAddTitleRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.TASK_DUE -> {
                val itemView = inflate(R.layout.item_action_due_on_row)
                TaskDueRowHolder(browseContext, itemView)
            }
            BrowseItemType.TASK_NOT_DUE -> {
                val itemView = inflate(R.layout.item_action_row)
                TaskRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.UNSUPPORTED_TASK_LIST -> {
                val itemView = inflate(R.layout.desktop_item_row)
                UnsupportedTasksRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.UNSUPPORTED_TASK_ITEM -> {
                val itemView = inflate(R.layout.item_action_disabled_row)
                UnsupportedTaskViewHolder(browseContext, itemView)
            }
            BrowseItemType.GROUP -> {
                val itemView = inflate(R.layout.item_browse_row)
                GroupRowViewHolder(browseContext, itemView)
            }
            BrowseItemType.USER -> {
                val itemView = inflate(R.layout.item_browse_row)
                UserRowViewHolder(browseContext, itemView)
            }
        }

        // New rows start out decorated; onBindViewHolder sets the tag per item
        viewHolder.itemView.setTag(R.id.browse_item_tag_needs_decoration, true)
        // Each branch of the when above yields a holder, because the when covers every kind and
        // has no else.
        return viewHolder
    }

    /**
     * The casts below trust viewTypeOf: an item reaches a holder only through the kind chosen for
     * it, so a mismatched item would fail here with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BrowseRowViewHolder<*, *, *>, position: Int) {
        // position indexes the current items list, so it must be in range of the list last
        // assigned.
        val item = items[position]
        // The first matching is-check wins, so the order of these branches decides which bind
        // method runs for a holder.
        if (holder is TitleRowViewHolder) {
            holder.bindTitle((item as BrowseViewItem.TitledViewItem).value, position)
        } else if (holder is DocumentRowViewHolder) {
            holder.bind((item as BrowseViewItem.DocumentViewItem).value, position)
        } else if (holder is FolderRowViewHolder) {
            holder.bindObject((item as BrowseViewItem.FolderViewItem).value, position)
        } else if (holder is UserRowViewHolder) {
            holder.bind((item as BrowseViewItem.UserViewItem).value, position)
        } else if (holder is GroupRowViewHolder) {
            holder.bindItem((item as BrowseViewItem.GroupViewItem).value, position)
        } else if (holder is PlaceholderRowViewHolder) {
            // shared Viewholder for empty rows
        } else if (holder is SearchRowViewHolder) {
            // SearchResultViewItem picks its own kind, so this branch is reached only when that
            // kind is one of the three SEARCH_RESULT kinds that create SearchRowViewHolder.
            holder.bind((item as BrowseViewItem.SearchResultViewItem).value, position)
        } else if (holder is SearchRowHolder) {
            holder.bindItem(item as BrowseViewItem.SearchResultTagViewItem, position)
        } else if (holder is SearchRowTestViewHolder) {
            holder.bindRow(item as BrowseViewItem.SearchResultTestViewItem, position)
        } else if (holder is SearchSuggestionViewHolder) {
            holder.bindItem((item as BrowseViewItem.SearchSuggestionViewItem).value, position)
        } else if (holder is SearchSubjectViewHolder) {
            holder.bindItem((item as BrowseViewItem.SearchSubjectViewItem).value, position)
        } else if (holder is PendingStorageProviderViewHolder) {
            holder.bindItem((item as BrowseViewItem.PendingStorageProviderViewItem).value, position)
        } else if (holder is StorageProviderViewHolder) {
            // Storage provider holders receive the whole view item rather than its value.
            holder.bind(item as BrowseViewItem.StorageProviderViewItem, position)
        } else if (holder is StorageContainerViewHolder) {
            holder.bind(item as BrowseViewItem.StorageProviderContentViewItem, position)
        } else if (holder is TagRowViewHolder) {
            holder.bind((item as BrowseViewItem.TagViewItem).value, position)
        } else if (holder is TestRowViewHolder) {
            holder.bindRow((item as BrowseViewItem.TestViewItem).value, position)
        } else if (holder is TagAddTitleRowViewHolder) {
            holder.bindText((item as BrowseViewItem.TitledViewItem).value, position)
        } else if (holder is TaskDueRowHolder) {
            // A TaskViewItem whose value has a dueOn comes here; for example a task with a due
            // date maps to TASK_DUE, is built as TaskDueRowHolder and binds through bindTask,
            // while one with dueOn null takes the next branch.
            holder.bindTask((item as BrowseViewItem.TaskViewItem).value, position)
        } else if (holder is TaskRowViewHolder) {
            holder.bindObject((item as BrowseViewItem.TaskViewItem).value, position)
        } else if (holder is UnsupportedTasksRowViewHolder) {
            holder.bindTasks((item as BrowseViewItem.UnsupportedTasksGroupedViewItem).value, position)
        } else if (holder is UnsupportedTaskViewHolder) {
            holder.bindItem((item as BrowseViewItem.UnsupportedTaskViewItem).value, position)
        } else {
            // Reached only by a holder class that none of the branches above handles, such as a
            // new kind added to onCreateViewHolder but not here.
            throw Exception("Unhandled viewHolder ${holder.javaClass.name}")
        }

        // Decoration
        val needsDecoration = item !is BrowseViewItem.NonSelectableItem
        // Setting the tag on every bind overwrites the default from creation, so a recycled holder
        // never keeps the flag of the item it showed before.
        holder.itemView.setTag(R.id.browse_item_tag_needs_decoration, needsDecoration)
    }

    override fun getItemCount(): Int {
        // Reads the current list, so the count changes as soon as items is assigned, before the
        // notifications run.
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal is the only link to onCreateViewHolder, which reverses it with values();
        // since both use the same enum order, reordering BrowseItemKind keeps them in step.
        return viewTypeOf(items[position]).ordinal
    }

    /**
     * This when is an expression with no else branch, so it must cover every BrowseViewItem
     * subclass; a new subclass will not compile until it gets a branch here, and it then needs a
     * matching branch in onCreateViewHolder and onBindViewHolder. TaskViewItem is split by dueOn
     * between two kinds, EmptyViewItem reuses SEARCH_SUGGESTION_HEADER, and SearchResultViewItem
     * returns the kind it carries.
     */
    private fun viewTypeOf(item: BrowseViewItem<*>): BrowseItemType = when(item) {
        is BrowseViewItem.DisplayedTitleViewItem -> BrowseItemType.DISPLAYED_TITLE
        is BrowseViewItem.DocumentViewItem -> BrowseItemType.DOCUMENT
        is BrowseViewItem.FolderViewItem -> BrowseItemType.FOLDER
        is BrowseViewItem.HiddenTitleViewItem -> BrowseItemType.HIDDEN_TITLE
        is BrowseViewItem.LoadingViewItem -> BrowseItemType.LOADING
        is BrowseViewItem.PlaceholderViewItem -> BrowseItemType.PLACEHOLDER
        is BrowseViewItem.SearchResultViewItem -> item.viewType
        is BrowseViewItem.SearchResultTagViewItem -> BrowseItemType.SELECTION_TAG
        is BrowseViewItem.SearchSuggestionViewItem -> BrowseItemType.SEARCH_SUGGESTION
        is BrowseViewItem.SearchResultTestViewItem -> BrowseItemType.SELECTION_TEST
        is BrowseViewItem.PendingStorageProviderViewItem -> BrowseItemType.PENDING_STORAGE_PROVIDER
        is BrowseViewItem.StorageProviderViewItem -> BrowseItemType.STORAGE_PROVIDER
        is BrowseViewItem.StorageProviderContentViewItem -> BrowseItemType.STORAGE_PROVIDER_CONTENT
        is BrowseViewItem.SearchSubjectViewItem -> BrowseItemType.SEARCH_SUBJECT
        is BrowseViewItem.TagViewItem -> BrowseItemType.TAG
        is BrowseViewItem.TagAddTitleViewItem -> BrowseItemType.TAG_ADD_TITLE
        is BrowseViewItem.TaskViewItem -> if (item.value.dueOn == null) BrowseItemType.TASK_NOT_DUE else BrowseItemType.TASK_DUE
        is BrowseViewItem.TestViewItem -> BrowseItemType.TEST
        is BrowseViewItem.EmptyViewItem -> BrowseItemType.SEARCH_SUGGESTION_HEADER
        is BrowseViewItem.UnsupportedTasksGroupedViewItem -> BrowseItemType.UNSUPPORTED_TASK_LIST
        is BrowseViewItem.UnsupportedTaskViewItem -> BrowseItemType.UNSUPPORTED_TASK_ITEM
        is BrowseViewItem.GroupViewItem -> BrowseItemType.GROUP
        is BrowseViewItem.UserViewItem -> BrowseItemType.USER
    }
}
