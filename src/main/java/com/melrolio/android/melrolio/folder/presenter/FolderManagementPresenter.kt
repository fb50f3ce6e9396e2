/*
 * Defines the presenter contract for the folder save view: creating a folder under a given parent,
 * renaming an existing folder, and loading one by id.
 */
package com.melrolio.android.melrolio.folder.presenter

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView as FolderManagementView

interface FolderManagementPresenter : MvpPresenter<FolderManagementView> {

    fun createFolder(folder: Folder, directParentId: String)
    fun saveFolder(folder: Folder)
    fun loadFolder(folderId: String)
}
