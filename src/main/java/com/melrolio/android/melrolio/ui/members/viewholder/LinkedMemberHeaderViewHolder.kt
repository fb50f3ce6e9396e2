/*
 * Binds the header over members linked from a job title or location: a sentence that names the
 * source, and a sort button that calls back to the caller.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.membership.label.MemberLinkType
import com.melrolio.android.melrolio.membership.label.OnSortClickListener
import com.melrolio.android.melrolio.util.getString
import com.melrolio.android.melrolio.util.lazyFindView

class LinkedMemberHeaderViewHolder(itemView: View) : MembershipViewHolder(itemView) {
    private val headerInfoView by lazyFindView<TextView>(R.id.header_info)
    private val sortButton by lazyFindView<ImageButton>(R.id.sort_button)

    fun bindHeader(type: MemberLinkType?, sortClickCallback: OnSortClickListener) {
        // A null type throws IllegalStateException with this message. The when has no else branch,
        // so it must cover every MemberLinkType, and each case formats the type's name into its
        // own sentence.
        headerInfoView.text = checkNotNull(type) {
            "LinkedMemberHeaderViewHolder requires a LinkableGroupType."
        }.let {
                when (it) {
                    is MemberLinkType.LocationType -> itemView.getString(
                        R.string.membership_linked_members_header_info_location,
                        it.name
                    )
                    is MemberLinkType.JobTitleType -> itemView.getString(
                        R.string.membership_linked_members_header_info_job_title,
                        it.name
                    )
                }
            }

        // Each bind replaces the sort listener, so only the latest callback is invoked.
        sortButton.setOnClickListener { sortClickCallback.onSortClick() }
    }
}
