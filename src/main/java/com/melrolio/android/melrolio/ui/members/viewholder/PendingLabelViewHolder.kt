/*
 * Binds the label above pending membership changes; the text is the same for user and group
 * parents.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.util.lazyFindView

class PendingLabelViewHolder(itemView: View) : MembershipViewHolder(itemView) {
    private val labelView by lazyFindView<TextView>(R.id.label)
    private val context = itemView.context

    fun bindParentType(parentObjectType: ObjectType) {
        // Both supported parents share one string, and any other ObjectType throws
        // IllegalStateException, the same rule MembershipHeaderViewHolder applies.
        labelView.text = when (parentObjectType) {
            ObjectType.USER, ObjectType.GROUP -> context.getString(R.string.membership_pending_label)

            else -> error("Unsupported parent object type.")
        }
    }
}
