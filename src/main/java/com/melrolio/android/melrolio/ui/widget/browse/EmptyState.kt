/*
 * Maps each browse section to three string resource IDs, for message, title and illustration,
 * which an empty-list display can read through the EmptyStateProvider properties. Each subclass
 * overrides those properties. Only Favorites and ContentHub read isAtRoot, and they switch to the
 * documents resources when it is false. The three membership singletons take no flag and return
 * fixed resources, all sharing the groups illustration.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.R

sealed class EmptyState : EmptyStateProvider {

    /**
     * Message and title both resolve to global_empty_string, so the illustration is the only
     * search-specific resource.
     */
    data class Search(private val isAtRoot: Boolean) : EmptyState() {

        override val messageResId get() = R.string.global_empty_string

        override val titleResId get() = R.string.global_empty_string

        override val illustrationResId get() = R.string.empty_state_browse_search
    }

    data class Tasks(private val isAtRoot: Boolean) : EmptyState() {

        override val messageResId: Int get() = R.string.browse_empty_state_txt_no_tasks_sub

        override val titleResId get() = R.string.browse_empty_state_txt_no_tasks

        override val illustrationResId get() = R.string.empty_state_browse_to_do
    }

    data class Favorites(private val isAtRoot: Boolean) : EmptyState() {

        /**
         * With isAtRoot = true the no-favorites texts are used. With false the message becomes
         * global_empty_string and the title and illustration become the documents ones, matching
         * Documents.
         */
        override val messageResId get() = if (isAtRoot) R.string.browse_empty_state_txt_no_favorites_sub else R.string.global_empty_string

        override val titleResId get() = if (isAtRoot) R.string.browse_empty_state_txt_no_favorites else R.string.browse_empty_state_txt_no_documents

        override val illustrationResId get() = if (isAtRoot) R.string.empty_state_browse_bookmarks else R.string.empty_state_browse_documents
    }

    data class Groups(private val isAtRoot: Boolean) : EmptyState() {

        override val messageResId: Int get() = R.string.browse_empty_state_groups_subtitle

        override val titleResId get() = R.string.browse_empty_state_groups_title

        override val illustrationResId get() = R.string.empty_state_browse_groups_illustration
    }

    /**
     * These are objects rather than data classes because they carry no isAtRoot state, so one
     * shared instance serves every use.
     */
    object MembershipEmptyState : EmptyState() {

        override val messageResId: Int get() = R.string.membership_empty_state_message

        override val titleResId: Int get() = R.string.membership_empty_state_title

        override val illustrationResId get() = R.string.empty_state_browse_groups_illustration
    }

    object MemberLinkedEmptyState : EmptyState() {

        override val messageResId: Int get() = R.string.member_linked_empty_state_message

        override val titleResId: Int get() = R.string.member_empty_state_title

        override val illustrationResId get() = R.string.empty_state_browse_groups_illustration
    }

    object MemberEmptyState : EmptyState() {

        override val messageResId get() = R.string.member_empty_state_message

        override val titleResId get() = R.string.member_empty_state_title

        override val illustrationResId get() = R.string.empty_state_browse_groups_illustration
    }

    /**
     * This returns the same title and illustration as the non-root branches of Favorites and
     * ContentHub, with an empty message.
     */
    data class Documents(private val isAtRoot: Boolean) : EmptyState() {

        override val messageResId: Int get() = R.string.global_empty_string

        override val titleResId get() = R.string.browse_empty_state_txt_no_documents

        override val illustrationResId get() = R.string.empty_state_browse_documents
    }

    data class ContentHub(private val isAtRoot: Boolean) : EmptyState() {

        /**
         * At the root the no-storage-providers texts are used. Off the root every property falls
         * back to the documents resources, as in Favorites.
         */
        override val messageResId: Int get() = if (isAtRoot) R.string.content_hub_empty_state_subtitle else R.string.global_empty_string

        override val titleResId get() = if (isAtRoot) R.string.browse_empty_state_txt_no_storage_providers else R.string.browse_empty_state_txt_no_documents

        override val illustrationResId get() = if (isAtRoot) R.string.empty_state_browse_content_hub else R.string.empty_state_browse_documents
    }
}
