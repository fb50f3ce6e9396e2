package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeType

/**
 * Dispatches a request to one hook per change type; every hook defaults to returning the items
 * unchanged.
 */
abstract class BaseProcessor : Processor {

    /**
     * Does not check accepts itself; callers such as ProcessorChain decide whether this runs.
     */
    override fun <T: Any> process(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        // The when is exhaustive over the sealed ChangeType, so adding a subtype fails compilation
        // until a hook is routed here.
        return when (changeRequest.changeType) {
            is ChangeType.Delete -> onDelete(browseItems, changeRequest)
            is ChangeType.Favorite -> onFavorite(browseItems, changeRequest)
            is ChangeType.Update -> onUpdate(browseItems, changeRequest)
            is ChangeType.Refresh -> onRefresh(browseItems, changeRequest)
        }
    }

    /**
     * Invoked when the change type is [ChangeType.Delete]. Subclasses should override this method
     * to perform operations regarding the deletion of the [BrowseViewItem] touched by
     * the [ChangeRequest].
     */
    protected open fun <T: Any> onDelete(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    )
            : List<BrowseViewItem<*>> = browseItems

    /**
     * Invoked when the change type is [ChangeType.Favorite]. Subclasses should override this method
     * to perform operations regarding the favoriting/un-favoriting of the [BrowseViewItem]s touched by
     * the [ChangeRequest].
     */
    protected open fun <T: Any> onFavorite(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    )
            : List<BrowseViewItem<*>> = browseItems

    /**
     * Invoked when the change type is [ChangeType.Update]. Subclasses should override this method
     * to perform operations regarding an update to the state of the object represented by
     * the [ChangeRequest].
     */
    protected open fun <T: Any> onUpdate(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> = browseItems

    /**
     * Invoked when the change type is [ChangeType.Refresh]. Subclasses should override this method
     * to perform operations regarding a refresh to the state of the object represented by
     * the [ChangeRequest].
     */
    protected open fun <T: Any> onRefresh(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> = browseItems
}
