/*
 * Drives the folder picker. It loads the site root folder together with the folders found by an
 * all-folders search, and it moves content between folders. Each outcome reaches the view only as
 * a dispatched ViewAction. Both operations keep their subscriptions in one CompositeDisposable,
 * which refreshView clears so that pending results are dropped.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.models.search.query.AllFoldersSearchQuery
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView.ViewAction.FetchFailedAction
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView.ViewAction.InitFoldersAction as InitFolders
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView.ViewAction.MoveCompleteAction
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView.ViewAction.MoveFailedAction
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView.ViewAction.SetLoadingAction as SetLoading
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.zipWith
import java.lang.reflect.Proxy

internal class FolderSelectionPresenterImpl(
    private val searchManager: SearchRepository,
    private val folderManager: FolderRepository,
    private val analyticsFolder: AnalyticsFolder
) : BasePresenter<FolderSelectionLayoutView>(), FolderSelectionPresenter {

    /**
     * Holds the subscriptions from moveContent and loadFolders so that refreshView can cancel them
     * together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Builds a dynamic proxy that implements the view interface and routes every call to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(
        FolderSelectionLayoutView::class.java.classLoader,
        arrayOf<Class<*>>(FolderSelectionLayoutView::class.java),
        NoopInvocationHandler
    ) as FolderSelectionLayoutView

    override fun moveContent(folderIdToDelete: String, folderIdToMove: String, content: List<FolderContent>) {
        requireView().dispatch(SetLoading(true))
        disposables.add(folderManager.moveFolder(folderIdToDelete, folderIdToMove, content)
            .subscribe({
                requireView().dispatch(SetLoading(false))
                requireView().dispatch(MoveCompleteAction)
                analyticsFolder.folderDelete()
            },
                {e  ->
                    Arbor.w(e, "Failed to move content into folder with\nfolderIdToDelete: $folderIdToDelete\nfolderIdToMove: $folderIdToMove\ncontent: ${content.toString()}")
                    // The error path also resets loading, so the view does not keep showing
                    // progress after a failed move.
                    requireView().dispatch(SetLoading(false))
                    requireView().dispatch(MoveFailedAction)
                })
        )
    }

    override fun refreshView() {
        super.refreshView()
        // Unlike dispose, clear leaves the container usable, so later moveContent or loadFolders
        // calls can still add subscriptions.
        disposables.clear()
    }

    override fun loadFolders() {
        // zipWith pairs the root folder with the search response. If either stream fails, the
        // error handler dispatches FetchFailedAction instead.
        disposables.add(folderManager
            .getSiteRootFolders()
            .zipWith(searchManager.search(AllFoldersSearchQuery()))
            .map {
                // The root comes first, then the search hits. For example, root R with results [R,
                // A, null] gives [R, A].
                listOf(it.first) + it.first.filterResults(it.second.results)
            }
            .subscribe({ folders ->
                requireView().dispatch(InitFolders(folders))
            }, { e ->
                Arbor.w(e, "Failed to fetch folders.")
                requireView().dispatch(FetchFailedAction)
            })
        )
    }

    /**
     * Keeps the non-null results whose id differs from the receiver folder, so the root is not
     * listed twice, and converts each one to a Folder.
     */
    private fun Folder.filterResults(results: List<SearchResult>) : List<Folder> {
        return results
            .filter { it.result != null && it.result!!.id != id  }
            .map { it.result!!.toFolder() }
    }

    /**
     * Copies only breadcrumbs, id and name into the new Folder.
     */
    private fun SearchCCMPObject.toFolder() : Folder {
        return Folder(
            breadcrumbs = breadcrumbs,
            id = id,
            name = name
        )
    }
}
