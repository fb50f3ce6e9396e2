/*
 * Fills a two-line row describing a right that reaches the item from elsewhere. One bind method
 * takes a Distribution and always labels it with the sign string; the other takes a Security and
 * labels it with its permission. Both put the name of the source object into the same
 * inherited-via format string.
 */
package com.melrolio.android.melrolio.ui.distribution

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.util.bindView

class InheritedRightsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val rightTypeText: TextView by bindView(R.id.right_type_text_view)
    private val viaText: TextView by bindView(R.id.via_text_view)

    fun bindDistribution(distribution: Distribution) {
        // Unlike bindSecurity, no permission is read here; the right-type text is always the sign
        // string.
        rightTypeText.text = itemView.context.getString(R.string.document_distribution_sign)
        viaText.text = itemView.context.getString(
                R.string.document_distribution_inherited_via,
                distribution.getAssignedVia()?.name
        )
    }

    fun bindSecurity(security: Security) {

        // Only the non-cascading labels are used here, one resource per permission value.
        val permissionResId = when (security.permission) {
            UserPermissions.NONE -> R.string.distribution_right_none
            UserPermissions.VIEW -> R.string.distribution_right_view
            UserPermissions.AUDIT -> R.string.distribution_right_audit
            UserPermissions.EDIT -> R.string.distribution_right_edit
        }

        val permission = itemView.context.getString(permissionResId)
        rightTypeText.text = permission

        // Inherited from
        viaText.text = itemView.context.getString(
                R.string.document_distribution_inherited_via,
                security.syncedFromObject?.name
        )
    }
}
