/*
 * Shows selectable folders below a fixed header row. Adapter position 0 is the header, and
 * position p shows selectableFolders[p - 1], so the count is always one more than the list size
 * and an empty list still shows the header. View types are ViewType ordinals chosen by position,
 * and onCreateViewHolder maps each one back to a layout and a holder. Folder rows get the toggle
 * callback when they are bound.
 */
package com.melrolio.android.melrolio.p.folders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.revision.status.FolderViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.SelectableFolder
import com.melrolio.android.melrolio.util.autoNotify
import kotlin.properties.Delegates

class FolderSelectionAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * It is handed to each folder row at bind time, and reassigning it does not notify the
     * adapter, so rows already bound do not see a new callback until they are rebound.
     */
    var onFolderToggled: ((Folder,Boolean) -> Unit) = { _, _ -> }

    /**
     * Every change rebinds all rows: list positions are one behind adapter positions (the header
     * row comes first), so a diff of the list could not be dispatched to the adapter as it is.
     */
    var selectableFolders by Delegates.observable(emptyList<SelectableFolder>()) { _, _, _ ->
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        return when (position) {
            0 -> {
                // no need to do anything here
            }
            else -> {
                // With three folders, for example, the count is 4, and position 2 shows
                // selectableFolders[1].
                val folder = selectableFolders[position - 1] // header offset
                (holder as FolderViewHolder).bind(folder, onFolderToggled)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ViewType.HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_holder_folder_selection_header, parent, false)
                HeaderViewHolder(view)
            }
            ViewType.FOLDER.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_browse_selection_folder_row, parent, false)
                FolderViewHolder(view)
            }
            else -> error("Invalid view type.")
        }
    }

    override fun getItemCount(): Int = selectableFolders.size + 1

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ViewType.HEADER.ordinal
            else -> ViewType.FOLDER.ordinal
        }
    }
}
