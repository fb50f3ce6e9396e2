/*
 * Binds a linkable member row: it shows the linked object's SVG icon and name and passes taps to
 * the listener the caller supplies. The views are looked up through the lazyFindView delegate.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.membership.label.MembershipItemBinder
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.util.lazyFindView

class LinkableMemberViewHolder(itemView: View) : MembershipViewHolder(itemView), MembershipItemBinder {
    private val iconView by lazyFindView<SVGImageView>(R.id.icon_svg_image_view)
    private val nameView by lazyFindView<TextView>(R.id.name_text_view)

    private val context = itemView.context

    /**
     * Everything shown comes from linkableCCMPObject, and the click listener replaces any previous
     * one on the recycled row.
     */
    override fun bind(listableMember: ListableMember, onClickListener: View.OnClickListener) {
        iconView.setImageAsset(
            listableMember.linkableCCMPObject.iconSvgPath(
                context
            )
        )

        nameView.text = listableMember.linkableCCMPObject.name
        itemView.setOnClickListener(onClickListener)
    }
}
