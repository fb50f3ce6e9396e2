/*
 * Turns a list of ListableMember objects into a flat, sectioned RecyclerView list of headers and
 * member rows. updateMembers picks the layout: with no link type it builds a pending section
 * followed by a current section, otherwise a single linked section. It assigns the result to
 * items, whose observer hands the old and new lists to autoNotify. getItemViewType maps each
 * MembershipLabel to a MembershipViewType ordinal, onCreateViewHolder turns that ordinal back into
 * a holder, and onBindViewHolder casts the holder to the matching type. linkType and currentObject
 * are plain state set beforehand; setting them neither rebuilds nor rebinds rows, so setLinkType
 * has to come before updateMembers.
 */
package com.melrolio.android.melrolio.membership.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.p.folders.ItemListener
import com.melrolio.android.melrolio.ui.members.viewholder.LinkableMemberViewHolder
import com.melrolio.android.melrolio.ui.members.viewholder.LinkedGroupViewHolder
import com.melrolio.android.melrolio.ui.members.viewholder.LinkedMemberHeaderViewHolder
import com.melrolio.android.melrolio.ui.members.viewholder.LinkedMemberViewHolder
import com.melrolio.android.melrolio.ui.members.viewholder.MemberViewHolder
import com.melrolio.android.melrolio.ui.members.viewholder.MembershipHeaderViewHolder
import com.melrolio.android.melrolio.ui.members.viewholder.PendingLabelViewHolder
import com.melrolio.android.melrolio.util.autoNotify
import com.melrolio.android.melrolio.util.isNotNullOrBlank
import kotlin.properties.Delegates

class MembershipAdapter(
    private val clickCallback: ItemListener<ListableMember>,
    private val sortClickCallback: OnSortClickListener
) : RecyclerView.Adapter<MembershipViewHolder>() {

    /**
     * Supplies objectType to the pending and current headers; starts as a default User() until
     * setCurrentObject replaces it.
     */
    private var currentObject: ICCMPObject = User()
    /**
     * Null selects the mixed pending/current layout in updateMembers; non-null selects the linked
     * layout and is the value linked headers and linked rows are bound with.
     */
    private var linkType: MemberLinkType? = null
    /**
     * Each reassignment passes the previous and new lists to autoNotify, treating two labels as
     * the same item when their ids are equal.
     */
    private var items: List<MembershipLabel> by Delegates.observable(emptyList()) { _, old, new ->
        autoNotify(old, new) { o, n -> o.id == n.id }
    }

    /**
     * Wraps every user as a LinkedMember row in input order; no header is added here.
     */
    private fun createLinkedMemberItems(users: List<ListableMember>): List<MembershipLabel> {
        val items = ArrayList<MembershipLabel>(users.size)

        for (user in users) {
            items.add(MembershipLabel.LinkedMember(user))
        }

        return items
    }

    /**
     * Wraps pending members as plain Membership rows without checking isInherited, so an inherited
     * member with a pending change still shows as an add or remove row.
     */
    private fun createPendingItems(members: List<ListableMember>): List<MembershipLabel> {
        val items = ArrayList<MembershipLabel>(members.size)

        for (member in members) {
            items.add(MembershipLabel.Membership(member))
        }

        return items
    }

    /**
     * Inherited members become Inherited rows carrying their link type, and getLinkType throws if
     * such a member has neither a linked location nor a linked job title.
     */
    private fun createMemberItem(member: ListableMember): MembershipLabel {
        return if (member.isInherited) {
            MembershipLabel.Inherited(member, linkType = getLinkType(member))
        } else {
            MembershipLabel.Membership(member)
        }
    }

    /**
     * The linked location is checked first, so it wins over a linked job title when both are set;
     * with neither the method throws, and onBindViewHolder relies on the same call for Inherited
     * rows.
     */
    private fun getLinkType(member: ListableMember): MemberLinkType {
        return when {
            member.linkableCCMPObject.linkedLocation.isNotNullOrBlank() -> {
                MemberLinkType.LocationType(member.linkableCCMPObject.linkedLocation!!)
            }
            member.linkableCCMPObject.linkedJobTitle.isNotNullOrBlank() -> {
                MemberLinkType.JobTitleType(member.linkableCCMPObject.linkedJobTitle!!)
            }
            else -> throw IllegalStateException("Attempting to get linked type from non-linked member!")
        }
    }

    /**
     * Collects members with no pending change, in input order, under a Current header; if there
     * are none the whole section, header included, is left out.
     */
    private fun createCurrentItems(members: List<ListableMember>): List<MembershipLabel> {
        val items = mutableListOf<MembershipLabel>()
        val currentMembers = mutableListOf<ListableMember>()

        for (member in members) {
            if (member.pendingChange == ListableMember.PendingChange.NONE) {
                currentMembers.add(member)
            }
        }

        if (currentMembers.isNotEmpty()) {
            items.add(MembershipLabel.Current())

            for (member in currentMembers) {
                items.add(createMemberItem(member))
            }
        }

        return items
    }

    /**
     * Produces a Linked header followed by one row per member, or no rows at all for an empty
     * list.
     */
    private fun createLinkedItems(members: List<ListableMember>): List<MembershipLabel> {
        val items = mutableListOf<MembershipLabel>()

        if (members.isNotEmpty()) {
            items.add(MembershipLabel.Linked())
            items.addAll(createLinkedMemberItems(members))
        }

        return items
    }

    /**
     * Pending rows come first, then current rows. Example: [A none, B add, C remove] gives
     * [Pending, B, C, Current, A]; an empty list gives no rows and no headers.
     */
    private fun buildMixedItems(members: List<ListableMember>): List<MembershipLabel> {
        val items = mutableListOf<MembershipLabel>()

        if (members.isNotEmpty()) {
            val pendingItems = createPendingSection(members)
            val currentItems = createCurrentItems(members)

            items.addAll(pendingItems)
            items.addAll(currentItems)
        }

        return items
    }

    /**
     * Gathers members whose pending change is ADD or REMOVE, in input order, under a Pending
     * header; returns an empty list when none are pending.
     */
    private fun createPendingSection(members: List<ListableMember>): List<MembershipLabel> {
        val items = mutableListOf<MembershipLabel>()
        val pendingMembers = mutableListOf<ListableMember>()

        for (member in members) {
            if (member.pendingChange != ListableMember.PendingChange.NONE) {
                pendingMembers.add(member)
            }
        }

        if (pendingMembers.isNotEmpty()) {
            items.add(MembershipLabel.Pending())
            items.addAll(createPendingItems(pendingMembers))
        }

        return items
    }

    /**
     * Each branch casts the holder to the class onCreateViewHolder made for that label's view
     * type, so the two mappings must stay in step or the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: MembershipViewHolder, position: Int) {
        val item = items[position]

        when (item) {
            is MembershipLabel.Pending -> {
                (holder as PendingLabelViewHolder) // Better be a PendingLabelViewHolder
                holder.bindParentType(currentObject.objectType)
            }
            is MembershipLabel.Current -> {
                (holder as MembershipHeaderViewHolder) // Another check here can't hurt
                holder.bindHeader(currentObject.objectType, sortClickCallback)
            }
            is MembershipLabel.Linked -> {
                (holder as LinkedMemberHeaderViewHolder) // Yet another check here can't hurt
                holder.bindHeader(linkType, sortClickCallback)
            }
            is MembershipLabel.LinkedMember -> {
                (holder as LinkedMemberViewHolder) // Always need more checks.
                // A LinkedMember row needs linkType; if setLinkType(null) is called after the rows
                // were built, binding these rows throws.
                holder.bind(item.user, linkType ?: throw IllegalStateException("Invalid LinkedMemberViewItem"))
            }
            is MembershipLabel.Inherited -> {
                val memberHolder = holder as LinkedGroupViewHolder // One moooore check... please...
                // The link type is recomputed from the member here rather than read from the
                // label's stored linkType.
                memberHolder.bind(item.member, getLinkType(item.member))
            }
            is MembershipLabel.Membership -> {
                val memberHolder = holder as MembershipItemBinder // Double check cause why not
                // The listener reports the position captured at bind time together with the
                // member.
                memberHolder.bind(item.member, View.OnClickListener {
                    clickCallback.onItemSelected(position, item.member)
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembershipViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Inflates against parent for layout params but with attachToRoot false, because
        // RecyclerView attaches item views itself.
        fun LayoutInflater.view(id: Int): View = inflate(id, parent, false)
        return when (viewType) {
            // Each case keys on an enum ordinal, matching what getItemViewType returns, so
            // reordering MembershipViewType shifts both sides together.
            MembershipViewType.LABEL_PENDING.ordinal -> {
                PendingLabelViewHolder(inflater.view(R.layout.view_holder_membership_pending_label))
            }
            MembershipViewType.LABEL_CURRENT.ordinal -> {
                MembershipHeaderViewHolder(inflater.view(R.layout.view_holder_membership_current_label))
            }
            MembershipViewType.LABEL_LINKED.ordinal -> {
                LinkedMemberHeaderViewHolder(inflater.view(R.layout.view_holder_linked_member_header))
            }
            MembershipViewType.MEMBERSHIP.ordinal -> {
                LinkableMemberViewHolder(inflater.view(R.layout.view_holder_membership))
            }
            MembershipViewType.MEMBERSHIP_INHERITED.ordinal -> {
                LinkedGroupViewHolder(inflater.view(R.layout.view_holder_membership_inherited))
            }
            // Add and remove rows share MemberViewHolder and differ only by layout.
            MembershipViewType.MEMBERSHIP_ADD.ordinal -> {
                MemberViewHolder(inflater.view(R.layout.view_holder_membership_add))
            }
            MembershipViewType.MEMBERSHIP_REMOVE.ordinal -> {
                MemberViewHolder(inflater.view(R.layout.view_holder_membership_remove))
            }
            MembershipViewType.MEMBER_LINKED.ordinal -> {
                LinkedMemberViewHolder(inflater.view(R.layout.view_holder_member_linked))
            }
            else -> throw IllegalStateException("Invalid view type.")
        }
    }

    fun setLinkType(linkType: MemberLinkType?) {
        this.linkType = linkType
    }

    fun updateMembers(listableMembers: List<ListableMember>) {
        // The branch depends on linkType at call time, so setLinkType must run first; changing
        // linkType later does not rebuild items.
        items = when (linkType == null) {
            true -> buildMixedItems(listableMembers)
            false -> createLinkedItems(listableMembers)
        }
    }

    fun setCurrentObject(currentObject: ICCMPObject) {
        this.currentObject = currentObject
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is MembershipLabel.Pending             -> MembershipViewType.LABEL_PENDING.ordinal
            is MembershipLabel.Current             -> MembershipViewType.LABEL_CURRENT.ordinal
            is MembershipLabel.Linked              -> MembershipViewType.LABEL_LINKED.ordinal
            is MembershipLabel.LinkedMember        -> MembershipViewType.MEMBER_LINKED.ordinal
            is MembershipLabel.Inherited           -> MembershipViewType.MEMBERSHIP_INHERITED.ordinal
            is MembershipLabel.Membership          -> {
                // Membership rows split by pending change: ADD and REMOVE get their own layouts,
                // and NONE gets the regular member layout. Example: a pending-ADD member maps to
                // MEMBERSHIP_ADD, ordinal 5.
                when (item.member.pendingChange) {
                    ListableMember.PendingChange.ADD       -> MembershipViewType.MEMBERSHIP_ADD.ordinal
                    ListableMember.PendingChange.REMOVE    -> MembershipViewType.MEMBERSHIP_REMOVE.ordinal
                    ListableMember.PendingChange.NONE      -> MembershipViewType.MEMBERSHIP.ordinal
                }
            }
        }
    }
}
