/*
 * Matches task browse items against a changed object by comparing the task's subject ID.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem

internal fun BrowseViewItem<*>.matchesTask(other: ICCMPObject): Boolean =
    matchesTaskSubjectId(other)

/**
 * Non-task items never match, and a null subject compares as a null ID.
 */
private fun BrowseViewItem<*>.matchesTaskSubjectId(other: ICCMPObject): Boolean =
    this is BrowseViewItem.TaskViewItem && value.subject?.id == other.id
