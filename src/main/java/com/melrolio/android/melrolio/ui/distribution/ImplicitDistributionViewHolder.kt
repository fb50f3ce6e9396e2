/*
 * Renders a security distribution row for access the subject gets indirectly. Its subtitle is
 * built from the pending sign state, the assignment source, the effective permission and where
 * that permission was granted. fullSummary computes each piece and spacer separately and joins
 * them in a fixed order. The effective permission is chosen by four private extension checks that
 * compare the direct, cascading, inherited and inherited cascading permissions of the
 * distribution, and grantedViaText uses two of them to decide whether a grant source is shown.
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

class ImplicitDistributionViewHolder(itemView: View) : SecurityDistributionViewHolder(itemView) {

    private val context: Context = itemView.context
    private val iconView: SVGImageView = itemView.findViewById(R.id.icon_svg_image_view)
    private val nameView: TextView = itemView.findViewById(R.id.name_text_view)
    private val typeView: TextView = itemView.findViewById(R.id.type_text_view)

    override fun bindSecurityDistribution(securityDistribution: SecurityDistribution, onClickListener: View.OnClickListener) {
        iconView.setImageAsset(securityDistribution.subject.iconSvgPath(context))
        nameView.text = securityDistribution.nameValue
        typeView.text = fullSummary(securityDistribution)

        itemView.setOnClickListener(onClickListener)
    }

    /**
     * Every call throws, so label data must be bound to another holder type.
     */
    override fun bindLabel(cascading: Boolean, inherited: Boolean, labelResId: Int, onClickListener: View.OnClickListener) {
        throw Exception("Implicit ViewHolder should not have label data.")
    }

    private fun fullSummary(distribution: SecurityDistribution): String {
        val grantedViaText = grantedViaText(distribution)
        val separatorText = separatorText(distribution)
        val pendingAssignmentText = pendingSignText(distribution)
        val pendingAssignmentSpacer = pendingSpacer(distribution)
        val assignedViaText = assignedViaText(distribution)
        val permissionText = permissionText(distribution)
        val permissionSpacer = permissionSpacer(distribution)

        return "$pendingAssignmentText$pendingAssignmentSpacer$assignedViaText$separatorText$permissionText$permissionSpacer$grantedViaText"
    }

    private fun assignedViaText(distribution: SecurityDistribution) =
            distribution.assignedVia?.let { context.getString(R.string.document_distribution_via, it.name) } ?: ""

    /**
     * The grant source is shown only when neither the direct permission nor the directly assigned
     * cascading permission is effective, that is when the right comes from inheritance or no right
     * applies. A null source always gives an empty string.
     */
    private fun grantedViaText(distribution: SecurityDistribution) =
            distribution.permissionGrantedVia?.let { viaValue ->
                if (!distribution.isDirectEffective() && !distribution.isCascadingEffective()) {
                    context.getString(R.string.document_distribution_via, viaValue.name)
                } else {
                    null
                }
            } ?: ""

    private fun permissionText(distribution: SecurityDistribution): String {
        // Several checks can be true together when permissions tie, so the branch order decides:
        // cascading beats direct, which beats inherited cascading, which beats inherited. Example:
        // permission EDIT with cascadingPermission EDIT makes both of the first two checks true,
        // and the cascading edit label is shown. If all four are NONE, every check is false and
        // the text is empty.
        return when {
            distribution.isCascadingEffective() -> permissionLabel(distribution.cascadingPermission, true)
            distribution.isDirectEffective() -> permissionLabel(distribution.permission, false)
            distribution.isInheritedCascadingEffective() -> permissionLabel(distribution.inheritedCascadingPermission, true)
            distribution.isInheritedEffective() -> permissionLabel(distribution.inheritedPermission, false)
            else -> ""
        }
    }

    /**
     * A comma follows the leading part whenever the sign text or the assigned-via text is present.
     */
    private fun separatorText(distribution: SecurityDistribution) =
            if (pendingSignText(distribution).isNotBlank() || assignedViaText(distribution).isNotBlank()) {
                ", "
            } else {
                ""
            }

    /**
     * The space after the sign text appears only when a sign text is present, so rows with no
     * pending assignment start directly with the assigned-via text.
     */
    private fun pendingSpacer(distribution: SecurityDistribution) =
            if (pendingSignText(distribution).isNotBlank()) {
                " "
            } else {
                ""
            }

    private fun pendingSignText(distribution: SecurityDistribution): String = when {
        distribution.pendingAssignment == DistributionAssignment.ASSIGN -> context.getString(R.string.document_distribution_sign)
        else -> ""
    }

    private fun permissionSpacer(distribution: SecurityDistribution) =
            if (permissionText(distribution).isNotBlank()) {
                " "
            } else {
                ""
            }

    /**
     * Maps a permission to its cascading or plain resource; NONE has one label whatever the flag.
     */
    private fun permissionLabel(permission: UserPermissions, isCascading: Boolean) = when (permission) {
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

    /**
     * Returns true if the users effective permission is from the users directly assigned cascading
     * permission.
     */
    private fun SecurityDistribution.isCascadingEffective(): Boolean {
        // The comparisons use the natural ordering of UserPermissions, and ties count as highest,
        // so equal values make more than one of these checks true. hasAccess keeps an all-NONE
        // distribution from matching.
        val isHighest = this.cascadingPermission >= this.permission &&
                this.cascadingPermission >= this.inheritedCascadingPermission &&
                this.cascadingPermission >= this.inheritedPermission
        val hasAccess = this.cascadingPermission != UserPermissions.NONE

        return isHighest && hasAccess
    }

    /**
     * Returns true if the users effective permission is the inherited cascading permission.
     */
    private fun SecurityDistribution.isInheritedCascadingEffective(): Boolean {
        val isHighest = this.inheritedCascadingPermission >= this.permission &&
                this.inheritedCascadingPermission >= this.cascadingPermission &&
                this.inheritedCascadingPermission >= this.inheritedPermission
        val hasAccess = this.inheritedCascadingPermission != UserPermissions.NONE

        return isHighest && hasAccess
    }

    /**
     * Returns true if the users effective permission is the inherited permission.
     */
    private fun SecurityDistribution.isInheritedEffective(): Boolean {
        val isHighest = this.inheritedPermission >= this.cascadingPermission &&
                this.inheritedPermission >= this.inheritedCascadingPermission &&
                this.inheritedPermission >= this.permission
        val hasAccess = this.inheritedPermission != UserPermissions.NONE

        return isHighest && hasAccess
    }

    /**
     * Returns true if the users effective permission is the permission that is assigned directly
     * to the user.
     */
    private fun SecurityDistribution.isDirectEffective(): Boolean {
        val isHighest = this.permission >= this.cascadingPermission &&
                this.permission >= this.inheritedCascadingPermission &&
                this.permission >= this.inheritedPermission
        val hasAccess = this.permission != UserPermissions.NONE

        return isHighest && hasAccess
    }
}
