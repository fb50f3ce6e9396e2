package com.melrolio.android.melrolio.membership.label

import com.melrolio.android.melrolio.models.membership.ListableMember

/**
 * Every subclass exposes an id; the three header labels use fixed negative strings so they cannot
 * collide with ids taken from linkable objects.
 */
sealed class MembershipLabel {
    abstract val id: String

    data class LinkedMemberLabel(override val id: String = "-3") : MembershipLabel()
    data class CurrentMembershipLabel(override val id: String = "-1") : MembershipLabel()
    data class PendingMembershipLabel(override val id: String = "-2") : MembershipLabel()
    /**
     * Row items default their id to the linked object's id, so two rows for the same object share
     * an id.
     */
    data class MembershipViewItem(
        val listableMember: ListableMember,
        override val id: String = listableMember.linkableCCMPObject.id
    ) : MembershipLabel()

    data class LinkedMemberViewItem(
        val listableMember: ListableMember,
        override val id: String = listableMember.linkableCCMPObject.id
    ) : MembershipLabel()

    data class InheritedMembershipViewItem(
        val listableMember: ListableMember,
        override val id: String = listableMember.linkableCCMPObject.id,
        val type: MemberLinkType
    ) : MembershipLabel()
}
