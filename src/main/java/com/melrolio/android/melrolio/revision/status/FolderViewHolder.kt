/*
 * Binds one row of a folder picker from a SelectableFolder, drawing either the root entry or a
 * named folder, plus an optional parent breadcrumb and a selection mark. Taps go through a small
 * listener that hands the row's folder and its root flag to the caller's callback.
 */
package com.melrolio.android.melrolio.revision.status

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.p.folders.BaseViewHolder
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.SelectableFolder
import com.melrolio.android.melrolio.util.bindView

class FolderViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val rowImage: SVGImageView by bindView(R.id.row_image)
    private val breadcrumbs: TextView by bindView(R.id.row_breadcrumbs)
    private val title: TextView by bindView(R.id.row_title)
    private val selected: View by bindView(R.id.row_selected)

    fun bind(selectableFolder: SelectableFolder, selectCallback: (Folder, isRoot: Boolean) -> Unit) {

        // The root entry ignores selectableFolder.name and shows a fixed no-folder title with its
        // own icon.
        if (selectableFolder.isRoot) {
            val iconPath = itemView.context.getString(R.string.browse_selectable_folder_root)
            rowImage.setImageAsset(iconPath)
            title.text = itemView.context.getString(R.string.folder_no_folder_name)
        } else {
            val iconPath = itemView.context.getString(R.string.browse_selectable_folder)
            rowImage.setImageAsset(iconPath)

            title.text = selectableFolder.name
        }

        breadcrumbs.text = selectableFolder.parentFolderName

        // hide breadcrumb if empty
        if (breadcrumbs.text.isEmpty()) {
            breadcrumbs.visibility = View.GONE
        } else {
            breadcrumbs.visibility = View.VISIBLE
        }

        // A new listener is made on each bind and captures this row's folder, so a reused view
        // reports the item it now shows, not an earlier one.
        itemView.setOnClickListener(
                FolderClickListener(selectCallback, selectableFolder)
        )

        if (selectableFolder.isSelected) {
            selected.visibility = View.VISIBLE
        } else {
            selected.visibility = View.GONE
        }
    }

    private class FolderClickListener(
            private val selectCallback: (Folder, Boolean) -> Unit,
            private val selectableFolder: SelectableFolder
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            selectCallback(selectableFolder.toFolder(), selectableFolder.isRoot)
        }
    }
}
