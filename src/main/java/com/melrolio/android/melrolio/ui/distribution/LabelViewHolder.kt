/*
 * Binds the header row above the distribution list, which either reports how many changes are
 * pending or shows a plain title with a filter icon. bindLabel chooses the mode; the filter icon
 * has an outlined and a filled form, and at most one is visible at a time. Binding a
 * SecurityDistribution here always throws.
 */
package com.melrolio.android.melrolio.ui.distribution

import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution

class LabelViewHolder(itemView: View) : SecurityDistributionViewHolder(itemView) {
    private val context = itemView.context
    private val labelView = itemView.findViewById<TextView>(R.id.label)
    private val filterImageView = itemView.findViewById<View>(R.id.filter_image_view)
    private val filterImageFilledView = itemView.findViewById<View>(R.id.filter_image_view_filled)

    private fun showPendingChanges(count: Int) {
        // The plural resource is chosen by count, and count is also passed as the format argument,
        // so 3 selects the plural form and fills in 3.
        labelView.text = context.resources.getQuantityString(
            R.plurals.document_distribution_pending_changes_label,
            count,
            count
        )
        labelView.visibility = View.VISIBLE
    }

    override fun bindSecurityDistribution(securityDistribution: SecurityDistribution, onClickListener: View.OnClickListener) {
        throw Exception("Label ViewHolder should not have SecurityDistribution data.")
    }

    override fun bindLabel(hasPendingChanges: Boolean, filterFilled: Boolean, pendingCount: Int, onClickListener: View.OnClickListener) {
        if (hasPendingChanges) {
            showPendingChanges(pendingCount)
            // While changes are pending, both filter icons are hidden and no click listener is
            // attached.
            filterImageView.visibility = View.GONE
            filterImageFilledView.visibility = View.GONE
        } else {
            labelView.text = context.getString(R.string.document_distribution_users_and_groups)

            // filterFilled selects the filled icon; the listener goes only on the visible icon,
            // and the other is GONE, so it cannot receive clicks.
            if (filterFilled) {
                filterImageView.visibility = View.GONE
                filterImageFilledView.visibility = View.VISIBLE
                filterImageFilledView.setOnClickListener(onClickListener)
            } else {
                filterImageFilledView.visibility = View.GONE
                filterImageView.visibility = View.VISIBLE
                filterImageView.setOnClickListener(onClickListener)
            }
        }
    }
}
