/*
 * Binds one explicitly distributed subject into a list row: its SVG icon, its name, and a status
 * line that describes only pending changes. bindSecurityDistribution sets the icon and name, then
 * updateStatusText builds the status from getAssignmentText, getSeparator and getPermissionText,
 * and getTextColor colours each part. The texts are derived fresh from the SecurityDistribution on
 * each bind, so the row keeps no state beyond its views. Calling bindLabel on this holder always
 * throws.
 */
package com.melrolio.android.melrolio.ui.distribution

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.util.resolveColorAttr

class ExplicitViewHolder(itemView: View) : SecurityDistributionViewHolder(itemView) {
    private val context = itemView.context
    private val iconView = itemView.findViewById<SVGImageView>(R.id.icon_svg_image_view)
    private val nameView = itemView.findViewById<TextView>(R.id.name_text_view)
    private val typeView = itemView.findViewById<TextView>(R.id.type_text_view)

    /**
     * Returns text only when the pending assignment differs from the current one: the sign string
     * when the pending value is ASSIGN, the no-assignment string for any other pending value, and
     * an empty string when nothing changed.
     */
    private fun getAssignmentText(distribution: SecurityDistribution): String {
        return if (distribution.pendingAssignment != distribution.assignment) {
            if (distribution.pendingAssignment == DistributionAssignment.ASSIGN) {
                context.getString(R.string.document_distribution_sign)
            } else {
                context.getString(R.string.subject_distribution_no_assignment)
            }
        } else {
            ""
        }
    }

    private fun getPermissionText(distribution: SecurityDistribution): String {
        // A changed cascading right is shown unless the pending explicit right exceeds it
        return if (
            distribution.pendingCascadingPermission != distribution.cascadingPermission &&
            distribution.pendingPermission <= distribution.pendingCascadingPermission
        ) {
            if (distribution.pendingCascadingPermission != distribution.cascadingPermission) {
                when (distribution.pendingCascadingPermission) {
                    UserPermissions.EDIT -> context.getString(R.string.distribution_right_edit_cascading)
                    UserPermissions.AUDIT -> context.getString(R.string.distribution_right_audit_cascading)
                    UserPermissions.VIEW -> context.getString(R.string.distribution_right_view_cascading)
                    UserPermissions.NONE -> context.getString(R.string.subject_distribution_no_security_title)
                }
            } else {
                ""
            }
        } else if (distribution.pendingPermission != distribution.permission) {
            // Reached when the cascading right is unchanged or the pending explicit right ranks
            // above the pending cascading one; a changed explicit right maps each UserPermissions
            // value to its own label, and NONE maps to the no-security title.
            when (distribution.pendingPermission) {
                UserPermissions.EDIT -> context.getString(R.string.distribution_right_edit)
                UserPermissions.AUDIT -> context.getString(R.string.distribution_right_audit)
                UserPermissions.VIEW -> context.getString(R.string.distribution_right_view)
                UserPermissions.NONE -> context.getString(R.string.subject_distribution_no_security_title)
            }
        } else {
            ""
        }
    }

    /**
     * Recomputes both texts and returns ", " only when both are non-blank, so a row with a single
     * change shows no stray comma; a new assignment plus a new edit right reads as the sign text,
     * a comma, then the edit label.
     */
    private fun getSeparator(distribution: SecurityDistribution): String {
        val assignmentText = getAssignmentText(distribution)
        val permissionText = getPermissionText(distribution)
        return if (assignmentText.isNotBlank() && permissionText.isNotBlank()) ", " else ""
    }

    @ColorInt
    private fun getTextColor(text: String?): Int {
        // Picks the colour by comparing the finished text with the two warning strings, so only
        // the no-security and no-assignment labels turn red; an empty or null text, and every
        // other label, gets the theme's primary text colour.
        val textColor = when (text) {
            context.getString(R.string.subject_distribution_no_security_title),
            context.getString(R.string.subject_distribution_no_assignment) -> context.getColor(R.color.red)
            else -> {
                context.resolveColorAttr(android.R.attr.textColorPrimary)
            }
        }
        return textColor
    }

    private fun updateStatusText(distribution: SecurityDistribution) {
        val assignmentText = getAssignmentText(distribution)
        val separator = getSeparator(distribution)
        val permissionText = getPermissionText(distribution)
        // Each part gets its own foreground span so the assignment and permission can differ in
        // colour; the separator carries no span and takes the TextView's default colour.
        val textBuilder = SpannableStringBuilder()
        textBuilder.append(
            assignmentText,
            ForegroundColorSpan(getTextColor(assignmentText)),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textBuilder.append(separator)
        textBuilder.append(
            permissionText,
            ForegroundColorSpan(getTextColor(permissionText)),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        typeView.text = textBuilder
    }

    /**
     * The listener is set on the whole row and replaces whatever a recycled row held before.
     */
    override fun bindSecurityDistribution(securityDistribution: SecurityDistribution, onClickListener: View.OnClickListener) {
        iconView.setImageAsset(securityDistribution.subject.iconSvgPath(context))
        nameView.text = securityDistribution.nameValue
        updateStatusText(securityDistribution)
        itemView.setOnClickListener(onClickListener)
    }

    override fun bindLabel(hasPendingChanges: Boolean, filterFilled: Boolean, pendingCount: Int, onClickListener: View.OnClickListener) {
        throw Exception("Explicit ViewHolder should not have label data.")
    }
}
