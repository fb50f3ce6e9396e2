/*
 * Displays license items as two kinds of rows, type headers and license values. Each item's class
 * chooses a view type, the view type chooses the layout and view holder, and binding casts the
 * item to match that holder. Replacing the list posts change notifications computed from the old
 * and new lists. Taps on value rows go to the listener passed in.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.option.license.LicenseItem.LicenseTypeItem
import com.melrolio.android.melrolio.ui.widget.option.license.LicenseItem.LicenseValueItem
import com.melrolio.android.melrolio.util.autoNotify
import kotlin.properties.Delegates

class LicenseAdapter(
    private val licenseSelectionListener: (LicenseValueItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes name the two row kinds, and any other code makes onCreateViewHolder throw.
     */
    private val ITEM_TYPE = 1
    private val ITEM_VALUE = 2

    // Notifies the adapter of the changes between the old and new lists, matching items by name
    var items: List<LicenseItem> by Delegates.observable(emptyList()) { _, old, new ->
        autoNotify(old, new) { left: LicenseItem, right: LicenseItem -> left.name == right.name }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // As a returned expression with no else branch, this when must cover every LicenseItem
        // subtype.
        return when (items[position]) {
            is LicenseTypeItem -> ITEM_TYPE
            is LicenseValueItem -> ITEM_VALUE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The row is not attached to parent, because RecyclerView adds it itself, but it still
        // gets parent's layout params.
        val inflate = { id: Int -> inflater.inflate(id, parent, false) }
        return when (viewType) {
            // Only value rows get the selection listener, so type headers send no selection.
            ITEM_VALUE -> LicenseValueViewHolder(inflate(R.layout.item_license_value_row), licenseSelectionListener)
            ITEM_TYPE -> LicenseTypeViewHolder(inflate(R.layout.item_license_type_row))
            else -> throw Exception("Unhandled viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // getItemViewType picked the holder for this same position, so the casts match. For
        // example, a LicenseTypeItem gives ITEM_TYPE, which builds a LicenseTypeViewHolder.
        if (holder is LicenseTypeViewHolder) {
            holder.bindLicenseType(item as LicenseTypeItem)
        } else if (holder is LicenseValueViewHolder) {
            holder.bind(item as LicenseValueItem)
        } else {
            throw Exception("Unhandled LicenseItem $item at index $position")
        }
    }
}
