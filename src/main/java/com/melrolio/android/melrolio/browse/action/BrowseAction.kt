/*
 * Defines the closed set of events that the browse UI emits, each carrying the BrowseContext it
 * came from, so a `when` over BrowseAction can be exhaustive without an else branch. Variants that
 * come from a tapped list item also implement AnswerCountable and supply the item's index. The
 * remaining variants carry only context plus a payload such as a depth, a title, a selection flag
 * or a storage provider. Two storage-provider variants derive non-null id and name strings from
 * their payload at construction time.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext

sealed class BrowseAction {
    /**
     * Every subclass must override this, so any action can be routed by its context without first
     * matching its concrete type.
     */
    abstract val browseContext: BrowseContext

    /**
     * Here `index` overrides a member declared by AnswerCountable, because BrowseAction itself
     * declares only browseContext.
     */
    data class DocumentSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val ccmpObject: ICCMPObject,
            val searchTerm: String
    ) : BrowseAction(), AnswerCountable

    data class FolderSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val ccmpObject: ICCMPObject,
            val hasEditRights: Boolean
    ) : BrowseAction(), AnswerCountable

    data class UserSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val ccmpObject: ICCMPObject
    ) : BrowseAction(), AnswerCountable

    data class GroupSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val ccmpObject: ICCMPObject
    ) : BrowseAction(), AnswerCountable

    data class SearchSuggestionSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val term: String
    ) : BrowseAction(), AnswerCountable

    data class TagSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val ccmpObject: ICCMPObject
    ) : BrowseAction(), AnswerCountable

    data class TaskSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val task: Task
    ) : BrowseAction(), AnswerCountable

    /**
     * This variant carries no index and is not AnswerCountable, unlike TaskSelected.
     */
    data class UnsupportedTasksSelected(override val browseContext: BrowseContext) : BrowseAction()

    data class DepthChange(
            override val browseContext: BrowseContext,
            val navigationDepth: Int
    ) : BrowseAction()

    data class TitleChanged(
            override val browseContext: BrowseContext,
            val title: String
    ) : BrowseAction()

    /**
     * Selection and deselection use this same type, told apart only by isSelected.
     */
    data class TagSelectedForPatch(
            override val browseContext: BrowseContext,
            val ccmpObject: ICCMPObject,
            val isSelected: Boolean
    ) : BrowseAction()

    /**
     * Instances are created through the public secondary constructor; none of the
     * data-class members are generated, which is why equals, hashCode and toString are written by
     * hand.
     */
    class FolderSelectedForPatch protected constructor() : BrowseAction() {
        // Both values start unset and are assigned by the secondary constructor
        private var selectedContext: BrowseContext? = null
        /**
         * Exposed through the nullable ccmpObject getter, even though the secondary constructor
         * stores a non-null argument here.
         */
        private var selectedObject: ICCMPObject? = null

        constructor(browseContext: BrowseContext, ccmpObject: ICCMPObject) : this() {
            selectedContext = browseContext
            selectedObject = ccmpObject
        }

        /**
         * The `!!` throws a NullPointerException if selectedContext is null; the secondary
         * constructor assigns it from a non-null parameter before any read.
         */
        override val browseContext: BrowseContext
            get() = selectedContext!!

        val ccmpObject: ICCMPObject?
            get() = selectedObject

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FolderSelectedForPatch) return false
            // The smart cast from `is` lets this read the other instance's private fields
            // directly, comparing the stored values rather than going through the getters.
            return selectedContext == other.selectedContext && selectedObject == other.selectedObject
        }

        /**
         * Combines the two hashes the way a generated data class would, with null counting as 0;
         * for example, hashes 2 and 5 give 2 * 31 + 5 = 67.
         */
        override fun hashCode(): Int =
                (selectedContext?.hashCode() ?: 0) * 31 + (selectedObject?.hashCode() ?: 0)

        override fun toString(): String =
                "FolderSelectedForPatch(browseContext=$selectedContext, ccmpObject=$selectedObject)"
    }

    data class TagsChangedForDocument(
            override val browseContext: BrowseContext,
            val documentId: String,
            val tags: List<Tag>
    ) : BrowseAction()

    data class TestSelected(
            override val browseContext: BrowseContext,
            override val index: Int,
            val ccmpObject: ICCMPObject
    ) : BrowseAction(), AnswerCountable

    data class TestSelectedFromSearch(
            override val browseContext: BrowseContext,
            val ccmpObject: ICCMPObject
    ) : BrowseAction()

    data class TestRemovedForPatch(override val browseContext: BrowseContext) : BrowseAction()

    /**
     * This `index` is a plain property, not an AnswerCountable override, so this search-originated
     * action is not AnswerCountable.
     */
    data class SecurityDistributionSelectedFromSearch(
            override val browseContext: BrowseContext,
            val securityDistribution: SecurityDistribution,
            val index: Int
    ) : BrowseAction()

    data class StorageProviderSelected(
            override val browseContext: BrowseContext,
            val storageProvider: StorageProvider
    ) : BrowseAction() {
        /**
         * These body properties are computed once when the action is built, with a null account id
         * or name becoming an empty string, and they are left out of the generated equals,
         * hashCode, toString and copy.
         */
        val providerAccountId: String = storageProvider.identityProviderAccountId ?: ""
        val providerAccountName: String = storageProvider.identityProviderAccountName ?: ""
    }

    data class PendingStorageProviderSelected(
            override val browseContext: BrowseContext,
            val invitation: Invitation
    ) : BrowseAction()

    data class StorageProviderOverflowRequested(
            override val browseContext: BrowseContext,
            val storageProvider: StorageProvider
    ) : BrowseAction()

    data class StorageProviderFolderSelected(
            override val browseContext: BrowseContext,
            val storageProviderContainer: StorageProviderContainer,
            val storageProviderId: String
    ) : BrowseAction() {
        /**
         * As in StorageProviderSelected, null container fields fall back to an empty string, and
         * these values are not part of the data-class equality.
         */
        val containerId: String = storageProviderContainer.id ?: ""
        val containerName: String = storageProviderContainer.name ?: ""
    }

    /**
     * Unlike StorageProviderFolderSelected, no id or name is derived here, so callers read them
     * from the container and handle nulls themselves.
     */
    data class StorageProviderDocumentSelected(
            override val browseContext: BrowseContext,
            val storageProviderContainer: StorageProviderContainer,
            val storageProviderId: String
    ) : BrowseAction()

    data class OverflowRequested(
            override val browseContext: BrowseContext,
            val searchResult: SearchResult
    ) : BrowseAction()

    data class FetchedRootFolder(
            override val browseContext: BrowseContext,
            val rootFolder: Folder
    ) : BrowseAction()
}
