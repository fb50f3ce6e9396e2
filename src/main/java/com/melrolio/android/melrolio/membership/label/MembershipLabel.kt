/*
 * Models the kinds of row label in a membership list as a sealed hierarchy where every label has a
 * string id.
 */
package com.melrolio.android.melrolio.membership.label

import com.melrolio.android.melrolio.models.membership.ListableMember

sealed class MembershipLabel {
    abstract val id: String

    /**
     * Linked, Current and Pending carry no data and default to fixed ids, while the other three
     * wrap a ListableMember and by default take their id from its linkableCCMPObject.
     */
    data class Linked(override val id: String = "-3") : MembershipLabel()
    data class Current(override val id: String = "-1") : MembershipLabel()
    data class Pending(override val id: String = "-2") : MembershipLabel()
    data class Membership(
        val member: ListableMember,
        override val id: String = member.linkableCCMPObject.id
    ) : MembershipLabel()

    data class LinkedMember(
        val user: ListableMember,
        override val id: String = user.linkableCCMPObject.id
    ) : MembershipLabel()

    /**
     * linkType follows a parameter with a default, so callers pass it by name to keep the default
     * id.
     */
    data class Inherited(
        val member: ListableMember,
        override val id: String = member.linkableCCMPObject.id,
        val linkType: MemberLinkType
    ) : MembershipLabel()
}
