package com.melrolio.android.melrolio.models.membership

import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject

/**
 * Wraps a [LinkableCCMPObject] and marks it as pending addition or removal.
 */
data class ListableMember @JvmOverloads constructor(
    val pendingChange: PendingChange = PendingChange.NONE,
    val linkableCCMPObject: LinkableCCMPObject
) {
    // Inherited when the object is linked through a job title or a location
    val isInherited: Boolean get() {
        // Either link being non-empty counts; a null and an empty string are treated alike, so
        // only an object with neither link is direct.
        return (!linkableCCMPObject.linkedJobTitle.isNullOrEmpty() || !linkableCCMPObject.linkedLocation.isNullOrEmpty())
    }

    /**
     * NONE is the constructor default, so a member built without a change is shown as unchanged.
     */
    enum class PendingChange {
        ADD,
        REMOVE,
        NONE
    }
}
