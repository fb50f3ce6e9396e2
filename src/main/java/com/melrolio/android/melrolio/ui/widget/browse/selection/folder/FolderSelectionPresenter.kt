/*
 * Presenter contract for the folder picker, tied to FolderSelectionLayoutView, whose callers load
 * folders or move content between two folder ids.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface FolderSelectionPresenter : MvpPresenter<FolderSelectionLayoutView> {
    fun moveContent(folderIdToDelete: String, folderIdToMove: String, content: List<FolderContent>)
    fun loadFolders()
}
