package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface FolderSelectionLayoutView : MvpView {

    fun dispatch(viewAction: ViewAction)

    /**
     * The view reacts only to these actions, and the presenters send them through dispatch.
     */
    sealed class ViewAction {
        object FetchFailedAction : ViewAction()
        object MoveCompleteAction : ViewAction()
        object MoveFailedAction : ViewAction()
        data class SetLoading(val isLoading: Boolean) : ViewAction()
        data class SetSelectedFolder(val selectedFolder : Folder) : ViewAction()
        // Hands the view a callback that takes a folder and a flag.
        data class SetSelectedCallback(val callback : (Folder, Boolean) -> Unit) : ViewAction()
        data class InitFolders(val folders : List<Folder>) : ViewAction()
    }
}
