/*
 * Binds the header over current memberships, choosing a label by the type of the object whose
 * memberships are listed, and wires the sort button to the supplied callback.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.membership.label.OnSortClickListener
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.util.lazyFindView

class MembershipHeaderViewHolder(itemView: View) : MembershipViewHolder(itemView) {
    private val labelView by lazyFindView<TextView>(R.id.label)
    private val sortButton by lazyFindView<ImageButton>(R.id.sort_button)
    private val context = itemView.context

    fun bindHeader(parentObjectType: ObjectType, sortClickCallback: OnSortClickListener) {
        // Only USER and GROUP parents are supported; any other ObjectType throws
        // IllegalStateException from error() during bind.
        labelView.text = when (parentObjectType) {
            ObjectType.USER -> context.getString(R.string.membership_current_label)
            ObjectType.GROUP -> context.getString(R.string.membership_current_label_group)
            else -> error("Unsupported parent object type.")
        }

        sortButton.setOnClickListener { sortClickCallback.onSortClick() }
    }
}
