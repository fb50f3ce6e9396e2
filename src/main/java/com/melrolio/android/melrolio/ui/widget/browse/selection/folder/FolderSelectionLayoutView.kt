/*
 * Contract for the folder-picker view. A presenter reaches it only through dispatch, and each
 * command is a ViewAction subtype that carries any data it needs, such as the folder list or the
 * loading flag.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface FolderSelectionLayoutView : MvpView {

    fun dispatch(viewAction: ViewAction)

    /**
     * Because this class is sealed, a when over ViewAction can cover every case without an else
     * branch.
     */
    sealed class ViewAction {
        object FetchFailedAction : ViewAction()
        object MoveCompleteAction : ViewAction()
        object MoveFailedAction : ViewAction()
        data class SetLoadingAction(val loading: Boolean) : ViewAction()
        data class SetSelectedFolderAction(val selectedFolder : Folder) : ViewAction()
        data class SetSelectedCallbackAction(val callback : (Folder, Boolean) -> Unit) : ViewAction()
        data class InitFoldersAction(val folders : List<Folder>) : ViewAction()
    }
}
