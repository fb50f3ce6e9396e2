package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem

/**
 * @return true when the item is a [BrowseViewItem.GroupViewItem] whose value ID matches
 */
internal fun BrowseViewItem<*>.matchesFolder(other: ICCMPObject): Boolean = matchesFolderId(other)

/**
 * @return true when the item is a [BrowseViewItem.UserViewItem] whose value ID matches
 */
internal fun BrowseViewItem<*>.matchesItem(other: ICCMPObject): Boolean = matchesItemId(other)

/**
 * Use the ID to locate a matching [BrowseViewItem.GroupViewItem].
 * @return true when the value IDs match
 */
private fun BrowseViewItem<*>.matchesFolderId(other: ICCMPObject): Boolean =
    this is BrowseViewItem.GroupViewItem && this.value.id == other.id

/**
 * Use the ID to locate a matching [BrowseViewItem.UserViewItem].
 * @return true when the value IDs match
 */
private fun BrowseViewItem<*>.matchesItemId(other: ICCMPObject): Boolean =
    this is BrowseViewItem.UserViewItem && this.value.id == other.id
