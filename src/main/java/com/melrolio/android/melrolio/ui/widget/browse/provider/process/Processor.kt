package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest

/**
 * Interface visitor to process a change request. ie.
 * - Deleting an item from the list
 * - Changing list item favorite status in accordance with a favorites feed.
 */
interface Processor {

    /**
     * Accepts a [changeRequest] to determine if it can be processed by this class based
     * its implementation.
     *
     * @param changeRequest The change request being processed.
     * @return True if the request is accepted by this processor, false otherwise.
     */
    fun <T : Any> accepts(changeRequest: ChangeRequest<T>): Boolean

    /**
     * Processes a [changeRequest] to supplied [browseItems] based on this implementation.
     *
     * @param browseItems The set of [BrowseViewItem]s being adjusted.
     * @param changeRequest The [ChangeRequest] containing data regarding a requested change.
     * @return The [List] of [BrowseViewItem]s adjusted based on the internal implementation.
     */
    fun <T : Any> process(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>>
}
