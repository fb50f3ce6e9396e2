/*
 * Defines the folder save screen as one dispatch method that receives sealed actions. Each action
 * reports a folder that was fetched, saved or created, or wraps a typed error event in an
 * OnErrorEvent.
 */
package com.melrolio.android.melrolio.presentation.browse.folder

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface FolderSaveView: MvpView {
	fun dispatch(viewAction: ViewAction)

	sealed class ViewAction {
		data class FetchedFolder(val folder: Folder): ViewAction()
		data class SavedFolder(val folder: Folder): ViewAction()
		data class CreatedFolder(val folder: Folder): ViewAction()
		data class OnErrorEvent(val errorEvent: FolderErrorEvent): ViewAction()
	}

	/**
	 * Error kinds are singleton objects, so an exhaustive when over them needs no else branch.
	 */
	sealed class FolderErrorEvent {
		object ConnectionError : FolderErrorEvent()
		object PermissionError : FolderErrorEvent()
		object TimeoutError : FolderErrorEvent()
		object ServerError : FolderErrorEvent()
		object UnknownError : FolderErrorEvent()
	}
}
