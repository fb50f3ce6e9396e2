/*
 * Turns folder create, rename and load requests into FolderRepository calls and reports each
 * outcome to the view as a dispatched action. Every request's subscription goes into one
 * CompositeDisposable, which refreshView clears before BasePresenter refreshes, so results of
 * requests started earlier are not dispatched. Create and save reject blank names locally and map
 * a server folder_name_in_use error to ServerError, with other failures mapped to a per-operation
 * event.
 */
package com.melrolio.android.melrolio.folder.presenter

import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderPatch
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView as FolderManagementView
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView.FolderErrorEvent
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView.ViewAction.CreatedFolder
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView.ViewAction.FetchedFolder as FullEntity
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView.ViewAction.OnErrorEvent
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView.ViewAction.SavedFolder
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class FolderManagementPresenterImpl(
    private val folderManager: FolderRepository,
    private val analyticsFolder: AnalyticsFolder
) : BasePresenter<FolderManagementView>(), FolderManagementPresenter {

    /**
     * It is cleared rather than disposed in refreshView, so requests made later can still be
     * added.
     */
    private val subscriptions = CompositeDisposable()

    override fun loadFolder(folderId: String) {
        subscriptions.add(folderManager.getFolder(folderId).subscribe(
            { folder ->
                view.dispatch(FullEntity(folder))
                // Analytics is recorded only after the fetched folder has been dispatched.
                analyticsFolder.viewFolderGeneral()
            },
            { error ->
                Arbor.w(error, "Failed to fetch folder.")
                // Every load failure is reported as a ConnectionError, whatever its cause.
                view.dispatch(OnErrorEvent(FolderErrorEvent.ConnectionError))
            }
        ))
    }

    override fun saveFolder(folder: Folder) {
        // isBlank is true for empty or whitespace-only names, so a name such as two spaces fails
        // with UnknownError and no network call is made.
        if (folder.name.isBlank()) {
            view.dispatch(OnErrorEvent(FolderErrorEvent.UnknownError))
            return
        }

        // The patch carries only the name, so this operation changes nothing else on the folder.
        subscriptions.add(folderManager.patchFolder(
            folderId = folder.id,
            patch = FolderPatch(name = folder.name)
        ).subscribe(
            { savedFolder ->
                view.dispatch(SavedFolder(savedFolder))
                analyticsFolder.folderEditGeneral()
            },
            { error ->
                Arbor.w(error, "Failed to save folder.")
                // A name clash maps to ServerError, and any other save failure maps to
                // PermissionError.
                if (error.isFolderNameInUseError) {
                    view.dispatch(OnErrorEvent(FolderErrorEvent.ServerError))
                } else {
                    view.dispatch(OnErrorEvent(FolderErrorEvent.PermissionError))
                }
            }
        ))
    }

    override fun refreshView() {
        // Clearing first disposes pending requests so their callbacks cannot dispatch to the view
        // after the refresh.
        subscriptions.clear()
        super.refreshView()
    }

    override fun createFolder(folder: Folder, directParentId: String) {
        if (folder.name.isBlank()) {
            view.dispatch(OnErrorEvent(FolderErrorEvent.UnknownError))
            return
        }

        // Unlike load and save, a successful create records no analytics event.
        subscriptions.add(folderManager.createFolder(
            directParentId = directParentId,
            name = folder.name
        ).subscribe(
            { newFolder ->
                view.dispatch(CreatedFolder(newFolder))
            },
            { error ->
                Arbor.w(error, "Failed to create folder.")
                if (error.isFolderNameInUseError) {
                    view.dispatch(OnErrorEvent(FolderErrorEvent.ServerError))
                } else {
                    // Any create failure other than a name clash is reported as TimeoutError.
                    view.dispatch(OnErrorEvent(FolderErrorEvent.TimeoutError))
                }
            }
        ))
    }

    // Placeholder view whose calls go to the no-op invocation handler
    override fun createView(): FolderManagementView =
        Proxy.newProxyInstance(
            FolderManagementView::class.java.classLoader,
            arrayOf(FolderManagementView::class.java),
            NoopInvocationHandler
        ) as FolderManagementView

    /**
     * True only for a ResponseException whose authError text contains folder_name_in_use. Any
     * other throwable type, or a null authError or error, yields false through the == true
     * comparison.
     */
    private val Throwable.isFolderNameInUseError
        get() = (this as? ResponseException)?.authError?.error?.contains("folder_name_in_use") == true
}
