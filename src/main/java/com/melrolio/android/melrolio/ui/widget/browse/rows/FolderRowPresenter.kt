/*
 * Presenter contract bound to FolderRowView, adding a handler for a folder clicked at a list
 * position.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface FolderRowPresenter : MvpPresenter<FolderRowView> {
    fun onFolderClick(folder: ICCMPObject, position: Int)
}
