/*
 * Binds a member who belongs through a job-title or location link. Only the name is shown, and a
 * tap opens a dialog explaining that the membership comes from that link; DismissDialogListener
 * closes it.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.membership.label.MemberLinkType
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.util.lazyFindView

class LinkedMemberViewHolder(itemView: View) : MembershipViewHolder(itemView) {
    private val nameView by lazyFindView<TextView>(R.id.name_text_view)

    /**
     * JobTitleType yields the job-title name; any other MemberLinkType yields the location name.
     */
    private fun getGroupTypeName(type: MemberLinkType): String {
        return if (type is MemberLinkType.JobTitleType) {
            itemView.context.getString(R.string.membership_linkable_group_type_job_title)
        } else {
            itemView.context.getString(R.string.membership_linkable_group_type_location)
        }
    }

    fun bind(listableMember: ListableMember, type: MemberLinkType) {
        nameView.text = listableMember.linkableCCMPObject.name

        // The listener captures this bind's type, so after recycling the dialog reflects the
        // current row; the title differs from the linked-group dialog, but the message string is
        // shared.
        itemView.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(itemView.context)
            dialogBuilder.setTitle(
                itemView.context.getString(R.string.membership_linked_change_alert_title)
            )
            dialogBuilder.setMessage(
                itemView.context.getString(
                    R.string.membership_linked_change_alert_message,
                    getGroupTypeName(type)
                )
            )
            dialogBuilder.setPositiveButton(
                R.string.global_okay,
                DismissDialogListener
            )
            dialogBuilder.show()
        }
    }
}
