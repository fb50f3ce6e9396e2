/*
 * Binds a member row. It shows an SVG icon for the member's linked object, using the path from
 * iconSvgPath, next to that object's name, and sends taps on the whole row to the given listener.
 * Implementing MembershipItemBinder lets callers bind the row through that interface's bind
 * method.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.membership.label.MembershipItemBinder
import com.melrolio.android.melrolio.membership.label.MembershipViewHolder
import com.melrolio.android.melrolio.util.viewById

class MemberViewHolder(itemView: View) : MembershipViewHolder(itemView), MembershipItemBinder {

    private val iconSvgImageView: SVGImageView by viewById(R.id.icon_svg_image_view)
    private val nameTextView: TextView by viewById(R.id.name_text_view)
    private val context = itemView.context

    override fun bind(listableMember: ListableMember, onClickListener: View.OnClickListener) {
        val ccmp = listableMember.linkableCCMPObject
        // setImageAsset loads the SVG from the app's assets at the given path.
        iconSvgImageView.setImageAsset(ccmp.iconSvgPath(context))
        nameTextView.text = listableMember.linkableCCMPObject.name


        itemView.setOnClickListener(onClickListener)
    }
}
