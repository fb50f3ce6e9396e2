/*
 * Shows inherited distributions followed by inherited securities in one RecyclerView list, using a
 * single row layout and one view holder class for both. Each position is routed to
 * bindDistribution or bindSecurity by comparing it with the size of the distribution list. Both
 * lateinit lists must be assigned before the adapter is first asked for its count or a binding, or
 * that access throws.
 */
package com.melrolio.android.melrolio.ui.distribution.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.ui.distribution.InheritedRightsViewHolder

class InheritedDistributionAdapter : RecyclerView.Adapter<InheritedRightsViewHolder>() {

    lateinit var inheritedSecurities: List<Security>
    lateinit var inheritedDistributions: List<Distribution>

    override fun onBindViewHolder(holder: InheritedRightsViewHolder, position: Int) =
        if (position < inheritedDistributions.size) { // if position is an inherited distribution position
            holder.bindDistribution(inheritedDistributions[position]) // bind inherited distribution
        } else {
            // Securities start where the distributions end, so with 3 distributions, position 4
            // binds inheritedSecurities[1].
            holder.bindSecurity(inheritedSecurities[position - inheritedDistributions.size])
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InheritedRightsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_inherited_subject_distribution, parent, false)
        return InheritedRightsViewHolder(view)
    }

    /**
     * The total matches the two-part indexing in onBindViewHolder, so the last position maps to
     * the last security.
     */
    override fun getItemCount() =
        inheritedDistributions.size + inheritedSecurities.size
}
