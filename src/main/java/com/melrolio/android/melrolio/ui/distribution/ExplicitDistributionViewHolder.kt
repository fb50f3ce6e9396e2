/*
 * Renders a security distribution row whose subtitle sums up only pending changes: a pending sign
 * request and a pending right. bindSecurityDistribution sets the icon, name and subtitle and
 * attaches the click listener. rightsSummary joins the text from pendingSignText and
 * cascadingRightText, and the right label comes from rightText and its three per-permission
 * helpers.
 */
package com.melrolio.android.melrolio.ui.distribution

import android.content.Context
import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution

class ExplicitDistributionViewHolder(itemView: View) : SecurityDistributionViewHolder(itemView) {

    private val context: Context = itemView.context
    private val iconView: SVGImageView = itemView.findViewById(R.id.icon_svg_image_view)
    private val nameView: TextView = itemView.findViewById(R.id.name_text_view)
    private val typeView: TextView = itemView.findViewById(R.id.type_text_view)

    override fun bindSecurityDistribution(securityDistribution: SecurityDistribution, onClickListener: View.OnClickListener) {
        iconView.setImageAsset(securityDistribution.subject.iconSvgPath(context))
        nameView.text = securityDistribution.nameValue
        typeView.text = rightsSummary(securityDistribution)

        itemView.setOnClickListener(onClickListener)
    }

    /**
     * This holder does not handle label rows; every call throws, so only distribution items may be
     * bound to it.
     */
    override fun bindLabel(cascading: Boolean, inherited: Boolean, labelResId: Int, onClickListener: View.OnClickListener) {
        throw Exception("Explicit ViewHolder should not have label data.")
    }

    private fun rightsSummary(distribution: SecurityDistribution): String {
        val pendingViewText = pendingSignText(distribution)
        // The comma is added only when both parts have text. Example: pending assignment ASSIGN
        // with pending right VIEW gives "<sign>, <view label>"; with no pending right the result
        // is the sign text alone, and with nothing pending it is empty.
        val separatorText = if (pendingViewText.isNotBlank() && cascadingRightText(distribution).isNotBlank()) {
            ", "
        } else {
            ""
        }
        val cascadingViewText = cascadingRightText(distribution)

        return "$pendingViewText$separatorText$cascadingViewText"
    }

    private fun cascadingRightText(distribution: SecurityDistribution): String {
        // A pending cascading right takes priority over a pending direct right. Example: pending
        // cascading AUDIT with pending direct EDIT shows the cascading audit label. The direct
        // value is used only when the cascading value is NONE, and NONE for both gives an empty
        // string.
        return if (distribution.pendingCascadingPermission != UserPermissions.NONE) {
            rightText(distribution.pendingCascadingPermission, true)
        } else if (distribution.pendingPermission != UserPermissions.NONE) {
            rightText(distribution.pendingPermission, false)
        } else {
            ""
        }
    }

    /**
     * Only ASSIGN yields text; any other assignment value gives an empty string.
     */
    private fun pendingSignText(distribution: SecurityDistribution): String = when {
        distribution.pendingAssignment == DistributionAssignment.ASSIGN -> context.getString(R.string.document_distribution_sign)
        else -> ""
    }

    /**
     * Each permission maps to a cascading or a plain string resource, chosen by isCascading; NONE
     * has a single label either way.
     */
    private fun rightText(permission: UserPermissions, isCascading: Boolean): String = when (permission) {
        UserPermissions.NONE -> context.getString(R.string.distribution_right_none)
        UserPermissions.VIEW -> viewRightText(isCascading)
        UserPermissions.AUDIT -> auditRightText(isCascading)
        UserPermissions.EDIT -> editRightText(isCascading)
    }

    private fun viewRightText(isCascading: Boolean): String {
        return if (isCascading) {
            context.getString(R.string.distribution_right_view_cascading)
        } else {
            context.getString(R.string.distribution_right_view)
        }
    }

    private fun auditRightText(isCascading: Boolean): String {
        return if (isCascading) {
            context.getString(R.string.distribution_right_audit_cascading)
        } else {
            context.getString(R.string.distribution_right_audit)
        }
    }

    private fun editRightText(isCascading: Boolean): String {
        return if (isCascading) {
            context.getString(R.string.distribution_right_edit_cascading)
        } else {
            context.getString(R.string.distribution_right_edit)
        }
    }
}
