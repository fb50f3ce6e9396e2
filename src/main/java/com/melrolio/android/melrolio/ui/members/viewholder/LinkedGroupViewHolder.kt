/*
 * Binds a group row that is linked from a job title or location and shows where the link comes
 * from. A tap opens an informational dialog rather than an editing action. The dialog message
 * names the link type through getGroupTypeName, and its single OK button is
 * LinkedGroupDismissListener.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.membership.label.MemberLinkType
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.util.lazyFindView

class LinkedGroupViewHolder(itemView: View) : MembershipViewHolder(itemView) {
    private val iconImageView by lazyFindView<ImageView>(R.id.icon_image_view)
    private val nameView by lazyFindView<TextView>(R.id.name_text_view)
    private val linkedView by lazyFindView<TextView>(R.id.linked_text_view)

    /**
     * Only JobTitleType gets the job-title name; every other MemberLinkType falls through to the
     * location name.
     */
    private fun getGroupTypeName(type: MemberLinkType): String {
        return if (type is MemberLinkType.JobTitleType) {
            itemView.context.getString(R.string.membership_linkable_group_type_job_title)
        } else {
            itemView.context.getString(R.string.membership_linkable_group_type_location)
        }
    }

    fun bind(listableMember: ListableMember, type: MemberLinkType) {
        iconImageView.setImageResource(R.drawable.ic_linked_groups0)
        nameView.text = listableMember.linkableCCMPObject.name

        // The job title wins when both are set; when both are null, the format argument is null
        // and String.format renders it as the text null.
        val linkedFrom = listableMember.linkableCCMPObject.linkedJobTitle
            ?: listableMember.linkableCCMPObject.linkedLocation

        linkedView.text = itemView.context.getString(
            R.string.membership_group_linked_from,
            linkedFrom
        )

        // A new listener is built on each bind and captures this call's type, so a recycled row
        // shows the dialog for its latest binding.
        itemView.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(itemView.context)
            dialogBuilder.setTitle(
                itemView.context.getString(R.string.membership_linked_group_alert_title)
            )
            dialogBuilder.setMessage(
                itemView.context.getString(
                    R.string.membership_linked_change_alert_message,
                    getGroupTypeName(type)
                )
            )
            dialogBuilder.setPositiveButton(
                R.string.global_okay,
                LinkedGroupDismissListener
            )
            dialogBuilder.show()
        }
    }
}
