/*
 * Base row type for the distribution list, declaring one bind method for subject rows and one for
 * the label row; each subclass implements one and throws from the other.
 */
package com.melrolio.android.melrolio.ui.distribution

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution

abstract class SecurityDistributionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	abstract fun bindSecurityDistribution(securityDistribution: SecurityDistribution, onClickListener: View.OnClickListener)
	abstract fun bindLabel(hasPendingChanges: Boolean, filterFilled: Boolean, pendingCount: Int, onClickListener: View.OnClickListener)
}
