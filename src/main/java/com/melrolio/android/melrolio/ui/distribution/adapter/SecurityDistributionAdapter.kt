/*
 * Turns security distributions into a flat list of typed rows and shows them in a RecyclerView as
 * a pending header, a label row and three kinds of distribution rows. Callers build the rows with
 * the companion's toSecurityDisplayItems and assign them to securityDistributions, whose
 * observable delegate passes old and new lists, matched by id, to autoNotify. Each row's viewType
 * decides which holder onCreateViewHolder builds. Header and label rows forward taps to the filter
 * callback, and distribution rows forward taps with their position to the item listener. Setting
 * pendingVisible refreshes the label row that follows the pending group.
 */
package com.melrolio.android.melrolio.ui.distribution.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.p.folders.ItemListener
import com.melrolio.android.melrolio.ui.distribution.ExplicitDistributionViewHolder
import com.melrolio.android.melrolio.ui.distribution.ExplicitViewHolder
import com.melrolio.android.melrolio.ui.distribution.ImplicitDistributionViewHolder
import com.melrolio.android.melrolio.ui.distribution.LabelViewHolder
import com.melrolio.android.melrolio.ui.distribution.SecurityDistributionViewHolder
import com.melrolio.android.melrolio.util.autoNotify
import kotlin.properties.Delegates

class SecurityDistributionAdapter(
    /**
     * Called when a distribution item is clicked.
     */
    private val clickCallback: ItemListener<SecurityDistribution>,
    /**
     * Click callback for the label items
     */
    private val filterClickCallback: FilterClickCallback
) : RecyclerView.Adapter<SecurityDistributionViewHolder>() {

    /**
     * Items shown by this adapter; changes are dispatched through [autoNotify].
     */
    var securityDistributions: List<SecurityDisplayItem> by Delegates.observable(emptyList()) { _, old, new ->
        autoNotify(old, new) { left, right -> left.id == right.id }
    }


    /**
     * Whether or not the pending section should be displayed.
     */
    var pendingVisible = false
        set(value) {
            field = value
            // That index is where toSecurityDisplayItems places the label row, so only that row
            // rebinds with the new flag. For example, a header plus 3 pending rows gives index 4,
            // and with no pending rows it is 0.
            notifyItemChanged(countPendingItems())  // index just after the pending header and pending items
        }

    override fun onBindViewHolder(holder: SecurityDistributionViewHolder, position: Int) {
        // Branching is by the item's class rather than its viewType, so all three distribution row
        // types go through the SecurityDistributionHolder branch.
        val item = securityDistributions[position]
        if (item is SecurityDisplayItem.PendingHeader) {
            // The header passes true and its pending count, while the label row passes false and
            // 0. Both send taps to the same filter callback.
            holder.bindLabel(true, pendingVisible, item.pendingItemCount) { filterClickCallback.onClick() }
        } else if (item is SecurityDisplayItem.FooterItem) {
            holder.bindLabel(false, pendingVisible, 0) { filterClickCallback.onClick() }
        } else if (item is SecurityDistributionHolder) {
            holder.bindSecurityDistribution(item.securityDistribution) {
                // The position is captured when the row is bound and is reported with the
                // distribution.
                clickCallback.onItemSelected(position, item.securityDistribution)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecurityDistributionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        fun inflateView(layoutInflater: LayoutInflater, id: Int) =
            layoutInflater.inflate(id, parent, false)

        // Every VIEW_TYPE in SecurityDisplayItem needs a branch here, because getItemViewType
        // returns the item's own value and an unmatched one reaches the throwing else.
        return when (viewType) {
            SecurityDisplayItem.ExplicitDisplayItem.VIEW_TYPE -> {
                ExplicitDistributionViewHolder(
                    inflateView(
                        inflater,
                        R.layout.view_holder_document_distribution_explicit
                    )
                )
            }

            SecurityDisplayItem.ImplicitDisplayItem.VIEW_TYPE -> {
                ImplicitDistributionViewHolder(
                    inflateView(
                        inflater,
                        R.layout.view_holder_document_distribution_implicit
                    )
                )
            }

            // Pending rows reuse the explicit layout but get an ExplicitViewHolder rather than an
            // ExplicitDistributionViewHolder.
            SecurityDisplayItem.PendingChangeDisplayItem.VIEW_TYPE -> {
                ExplicitViewHolder(
                    inflateView(
                        inflater,
                        R.layout.view_holder_document_distribution_explicit
                    )
                )
            }

            // The header and label rows share one layout and one holder class, and the flag passed
            // to bindLabel tells them apart.
            SecurityDisplayItem.FooterItem.VIEW_TYPE -> {
                LabelViewHolder(
                    inflateView(
                        inflater,
                        R.layout.view_holder_document_distribution_label
                    )
                )
            }

            SecurityDisplayItem.PendingHeader.VIEW_TYPE -> {
                LabelViewHolder(
                    inflateView(
                        inflater,
                        R.layout.view_holder_document_distribution_label
                    )
                )
            }

            else -> throw Exception("Invalid view type for distribution adapter.")
        }
    }

    override fun getItemCount(): Int = securityDistributions.size
    /**
     * Returning the stored type keeps the holder created for a position consistent with the item
     * bound to it.
     */
    override fun getItemViewType(position: Int): Int = securityDistributions[position].viewType

    /**
     * Returns the number of pending change items plus the pending header.
     */
    private fun countPendingItems(): Int = securityDistributions.count {
        // The count equals the index of the label row only because the factory always places the
        // pending group first.
        it.viewType == SecurityDisplayItem.PendingChangeDisplayItem.VIEW_TYPE ||
                it.viewType == SecurityDisplayItem.PendingHeader.VIEW_TYPE
    }

    /**
     * Represent the item types shown by the [SecurityDistributionAdapter]
     *
     * @property [id]       Unique identification of an item
     * @property [viewType] Item type
     */
    sealed class SecurityDisplayItem {
        /**
         * autoNotify uses this key to match rows across updates. Distribution rows default to the
         * subject id, while the header and label use the fixed ids "-1" and "-2".
         */
        abstract val id: String
        /**
         * Each subclass has its own constant (0, 10, 20, 30, 40), and onCreateViewHolder
         * dispatches on it.
         */
        abstract val viewType: Int

        /**
         * Non-pending distribution item that is not implicit.
         */
        data class ExplicitDisplayItem(
            override val securityDistribution: SecurityDistribution,
            override val id: String = securityDistribution.subject.id
        ) : SecurityDisplayItem(), SecurityDistributionHolder {
            companion object { const val VIEW_TYPE = 0 }
            override val viewType: Int = VIEW_TYPE
        }

        /**
         * Non-pending implicit distribution item.
         */
        data class ImplicitDisplayItem(
            override val securityDistribution: SecurityDistribution,
            override val id: String = securityDistribution.subject.id
        ) : SecurityDisplayItem(), SecurityDistributionHolder {
            companion object { const val VIEW_TYPE = 10 }
            override val viewType: Int = VIEW_TYPE
        }

        /**
         * Distribution item with pending changes.
         */
        data class PendingChangeDisplayItem(
            override val securityDistribution: SecurityDistribution,
            override val id: String = securityDistribution.subject.id
        ) : SecurityDisplayItem(), SecurityDistributionHolder {
            companion object { const val VIEW_TYPE = 20 }
            override val viewType: Int = VIEW_TYPE
        }

        /**
         * A pending header item which will be placed before the first pending item.
         */
        data class PendingHeader(
            val pendingItemCount: Int
        ) : SecurityDisplayItem() {
            companion object { const val VIEW_TYPE = 30 }
            /**
             * A fixed id lets autoNotify treat the header as the same row across updates even when
             * its count changes.
             */
            override val id = "-1"
            override val viewType: Int = VIEW_TYPE
        }

        /**
         * A label item which will be placed before the non-pending distribution items.
         */
        object FooterItem : SecurityDisplayItem() {
            /**
             * FooterItem is a single shared object, and the factory adds it once ahead of the
             * non-pending rows.
             */
            const val VIEW_TYPE = 40
            override val id = "-2"
            override val viewType = VIEW_TYPE
        }
    }

    /**
     * Gives onBindViewHolder one way to reach the distribution for the explicit, implicit and
     * pending row types.
     */
    interface SecurityDistributionHolder {
        val securityDistribution: SecurityDistribution
    }



    /**
     * The extension lives in the companion, so callers need the companion in scope to call
     * toSecurityDisplayItems on a list.
     */
    companion object DisplayItemFactory {
        /**
         * Groups are ordered so pending rows always come first, whatever the input order; an empty
         * input yields an empty list with no header or label.
         */
        fun List<SecurityDistribution>.toSecurityDisplayItems(): List<SecurityDisplayItem> =
            this.asSequence()
                .groupBy { it.isPendingChanges }  // separate the pending items from the non-pending items
                .entries.sortedByDescending { it.key }
                .map { (isPending, distributions) ->
                    when {
                        // sortedByDescending on the Boolean key puts true first, and groupBy keeps
                        // input order within each group. For example, [A explicit, B pending, C
                        // implicit] becomes [PendingHeader(1), B, FooterItem, A, C].
                        isPending -> {
                            val pendingDistributions = distributions.map { SecurityDisplayItem.PendingChangeDisplayItem(it) }
                            // The header count is the number of pending rows, so 3 pending
                            // distributions give PendingHeader(3) followed by 3 rows. With no
                            // pending input, no header is emitted.
                            listOf(SecurityDisplayItem.PendingHeader(pendingDistributions.size)) + pendingDistributions
                        }
                        else -> {
                            val nonPendingDistributions = distributions.map {
                                // isImplicit is checked only for non-pending distributions, so a
                                // pending implicit distribution still becomes a
                                // PendingChangeDisplayItem.
                                when (it.isImplicit) {
                                    true -> SecurityDisplayItem.ImplicitDisplayItem(it)
                                    else -> SecurityDisplayItem.ExplicitDisplayItem(it)
                                }
                            }
                            // the label item precedes the non-pending distributions
                            listOf(SecurityDisplayItem.FooterItem) + nonPendingDistributions
                        }
                    }
                }.flatten()
    }
}
