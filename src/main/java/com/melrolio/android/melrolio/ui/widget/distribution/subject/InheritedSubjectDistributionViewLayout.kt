/*
 * Shows the security settings a subject inherits, which are distribution entries synced from a
 * folder and security entries synced from another object, in a RecyclerView, or an empty-state
 * view if there are none. bind() stores the SecurityDistribution, filters and sorts both lists
 * into the single adapter, picks which of the two views is visible and then wires the recycler
 * view. The presenter is resolved through Kodein from diModule.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.subject

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.distribution.adapter.InheritedDistributionAdapter
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.enummap.objectsubset.InheritedSubjectDistributionPresenter
import com.melrolio.android.melrolio.enummap.objectsubset.InheritedSubjectDistributionPresenterModule
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

class InheritedSubjectDistributionViewLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : MvpLayout<InheritedSubjectDistributionContract, InheritedSubjectDistributionPresenter>(context,
        attributeSet,
        defStyleAttr),
        InheritedSubjectDistributionContract {
    private val recyclerView by bindView<RecyclerView>(R.id.inherited_recycler_view)
    private val emptyStateView by bindView<View>(R.id.empty_state_layout)
    /**
     * One adapter per view instance, refilled on every bind().
     */
    private val adapter = InheritedDistributionAdapter()
    /**
     * Must be set by bind() before either getter below runs, or the lateinit access throws.
     */
    private lateinit var securityDistribution: SecurityDistribution
    override val diModule: DI.Module
        get() = InheritedSubjectDistributionPresenterModule.getModule()
    override val presenter: InheritedSubjectDistributionPresenter by instance()

    /**
     * Keeps only entries with a syncedFromFolder and orders them by assignment. A new list is
     * built on every call.
     */
    private fun getInheritedDistributions() = securityDistribution.distributions.filter { it.syncedFromFolder != null }.sortedBy { it.assignment }
    /**
     * Same filtering for securities, keyed on syncedFromObject and ordered by permission.
     */
    private fun getInheritedSecurities() = securityDistribution.securities.filter { it.syncedFromObject != null }.sortedBy { it.permission }

    fun bind(securityDistribution: SecurityDistribution) {
        this.securityDistribution = securityDistribution
        adapter.inheritedSecurities = getInheritedSecurities()
        adapter.inheritedDistributions = getInheritedDistributions()

        // Empty state appears only when both lists are empty, so a single inherited security still
        // shows the list.
        if (getInheritedSecurities().isEmpty() && getInheritedDistributions().isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyStateView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyStateView.visibility = View.GONE
        }

        // Layout manager, adapter and divider are set after the data and visibility, on every
        // bind.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }
}
