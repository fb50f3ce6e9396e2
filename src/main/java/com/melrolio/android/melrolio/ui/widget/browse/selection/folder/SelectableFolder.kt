/*
 * Folder entry for the picker. Its mutable root and selection flags take part in data-class
 * equality.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import com.melrolio.android.melrolio.models.ccmp.folder.Folder

data class SelectableFolder (
    val id: String,
    val name: String,
    val parentFolderName: String,
    var isRoot: Boolean = false,
    var isSelected: Boolean = false) {

    /**
     * Drops parentFolderName and both flags.
     */
    fun toFolder() : Folder =
        Folder(
            id = id,
            name = name
        )
}
