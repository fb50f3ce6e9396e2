/*
 * A view where the user picks a destination folder and moves content out of a current folder.
 * Actions passed to dispatch go through a subject and are handled on the main thread, so presenter
 * results such as the loaded folder list update the UI there. showCurrentFolder records the source
 * folder and content and installs the move menu; setFolders later hides that folder and its
 * descendants and wraps the rest as SelectableFolder. The folders list is shared state: selection
 * flags live on its items, and both the search filter and the adapter read from it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.search.Breadcrumbs
import com.melrolio.android.melrolio.p.folders.FolderSelectionAdapter
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView as FolderSelectionView
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView.ViewAction
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance

class FolderSelectionViewLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : MvpLayout<FolderSelectionView, FolderSelectionPresenter>(context, attributeSet, defStyleAttr),
  FolderSelectionView {

  private val toolbar: Toolbar by bindView(R.id.toolbar)
  private val searchEditText: EditText by bindView(R.id.search)
  private val refreshLayout: SwipeRefreshLayout by bindView(R.id.refresh_layout)
  private val clearSearchView: View by bindView(R.id.clear_search)
  private val recyclerView: RecyclerView by bindView(R.id.selection_recycler_view)
  private val deleteWarningView: TextView by bindView(R.id.delete_warning)
  private val progressBar: View by bindView(R.id.browse_progress_bar_view)
  private val emptyState: View by bindView(R.id.empty_state_layout)
  private val emptySearchIcon: SVGImageView by bindView(R.id.empty_search_icon)

  private val disposables = CompositeDisposable()
  private val viewActionSubject: Subject<ViewAction> = PublishSubject.create()

  /**
   * Set by showCurrentFolder; setFolders uses it to exclude the source folder and everything
   * beneath it.
   */
  private var currentFolderId: String = ""
  private var currentContent: List<FolderContent> = emptyList()
  private val folderAdapter = FolderSelectionAdapter()

  private var folders: List<SelectableFolder> = emptyList()
  /**
   * Recomputed on every read from the current search text. Empty text yields the full list, root
   * included; otherwise the match is a case-insensitive substring test that always drops the root,
   * so "doc" matches "My Docs".
   */
  private val searchedFolders: List<SelectableFolder>
    get() {
      return if (searchEditText.text.isEmpty()) {
        folders
      } else {
        folders.filter { it.name.contains(searchEditText.text, ignoreCase = true) && !it.isRoot }
      }
    }

  var closeCallback: () -> Unit = {}

  override val diModule: DI.Module
    get() = presenterModule

  override val presenter: FolderSelectionPresenter by instance()

  /**
   * Detach clears the subscription, so every attach must subscribe again. Folders load only on the
   * first attach; later attaches hand the cached list, with its selection flags and the current
   * filter, back to the adapter.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    disposables.add(viewActionDisposable)
    if (folders.isEmpty()) {
      refreshLayout.isRefreshing = true
      presenter.loadFolders()
    } else {
      folderAdapter.selectableFolders = searchedFolders
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // clear rather than dispose keeps the composite usable, so onAttachedToWindow can add a fresh
    // subscription.
    disposables.clear()
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    toolbar.setNavigationOnClickListener {
      recyclerView.scrollToPosition(0)
      hideKeyboard()
      closeCallback.invoke()
    }
    setupRecyclerView()

    emptySearchIcon.setImageAsset(context.getString(R.string.empty_state_browse_search))

  }

  /**
   * Callers may be off the main thread. Because the subject is a PublishSubject, actions
   * dispatched while detached have no subscriber and are lost.
   */
  override fun dispatch(viewAction: ViewAction) {
    viewActionSubject.onNext(viewAction)
  }

  /**
   * Each read creates a new subscription, so it is only read once per attach.
   */
  private val viewActionDisposable: Disposable
    get() {
      return viewActionSubject.observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { viewAction -> dispatchViewAction(viewAction) },
            Consumer { com.toxicbakery.logging.Arbor.w(it, "Failed to handle ViewAction") }
        )
    }

  private fun dispatchViewAction(viewAction: ViewAction) {
    when (viewAction) {
      is ViewAction.SetLoadingAction -> setProgressVisible(viewAction.loading)
      is ViewAction.SetSelectedFolderAction -> onFolderSelected(viewAction)
      is ViewAction.SetSelectedCallbackAction -> folderAdapter.onFolderToggled = viewAction.callback
      is ViewAction.InitFoldersAction -> setFolders(viewAction.folders)
      ViewAction.MoveCompleteAction -> closeCallback.invoke()
      ViewAction.FetchFailedAction -> showLoadFoldersError()
      ViewAction.MoveFailedAction -> showDeleteFolderError()
    }
  }

  private fun showLoadFoldersError() {
    // setFolders will not run on this path, so the refresh spinner is stopped here.
    refreshLayout.isRefreshing = false
    val builder = AlertDialog.Builder(context)

    builder.setTitle(R.string.general_error_title)
    builder.setMessage(R.string.general_error_load_folders_failure_message)
    builder.setPositiveButton(R.string.global_okay) { dialogInterface, _ -> dialogInterface.dismiss() }
    builder.show()
  }

  private fun showDeleteFolderError() {
    val builder = AlertDialog.Builder(context)

    builder.setTitle(R.string.general_error_title)
    builder.setMessage(R.string.folder_failed_to_delete_message)
    builder.setPositiveButton(R.string.global_okay) { dialogInterface, _ -> dialogInterface.dismiss() }
    builder.show()
  }

  /**
   * Routes adapter toggles through dispatch, so a selection reaches onFolderSelected on the main
   * thread rather than changing state directly in the adapter callback.
   */
  fun showCurrentFolder(currentFolder: Folder, content: List<FolderContent>) {
    setupToolbar()
    currentFolderId = currentFolder.id
    deleteWarningView.text = getString(R.string.folder_delete_warning, currentFolder.name)
    currentContent = content
    deleteWarningView.visibility = View.VISIBLE
    folderAdapter.onFolderToggled = { folder, _ -> dispatch(ViewAction.SetSelectedFolderAction(folder)) }
  }

  private fun onFolderSelected(viewAction: ViewAction.SetSelectedFolderAction) {
    // Clearing before selecting keeps at most one folder flagged, which getSelectedFolderId relies
    // on.
    clearSelection()
    selectFolder(
        SelectableFolder(
            id = viewAction.selectedFolder.id,
            name = viewAction.selectedFolder.name,
            parentFolderName = formatBreadcrumbTrail(viewAction.selectedFolder.breadcrumbs)
        )
    )
  }

  private fun clearSelection() {
    val currentSelectedFolder = folders.firstOrNull { it.isSelected }
    currentSelectedFolder?.let {
      it.isSelected = false
      // Adapter positions are the index in searchedFolders plus one, so the item at filtered index
      // 2 is refreshed at position 3.
      folderAdapter.notifyItemChanged(searchedFolders.indexOf(currentSelectedFolder) + 1)
    }
  }

  private fun selectFolder(folder: SelectableFolder) {
    val folderToSelect = folders.firstOrNull { it.id == folder.id }
    folderToSelect?.let {
      it.isSelected = true
      folderAdapter.notifyItemChanged(searchedFolders.indexOf(folderToSelect) + 1)
    }
  }

  private fun moveContent() {
    // If nothing is selected, getSelectedFolderId supplies an empty id to the presenter.
    presenter.moveContent(currentFolderId, getSelectedFolderId(), currentContent)
  }

  private fun setProgressVisible(isLoading: Boolean) {
    progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
  }

  private fun getSelectedFolderId(): String {
    return folders.firstOrNull { it.isSelected }?.id ?: ""
  }

  /**
   * True when any entry in any breadcrumb trail of the folder has the given id, meaning the folder
   * lies under it. Null breadcrumbs or trails count as false.
   */
  private fun containsFolderId(id: String, folder: Folder): Boolean {
    return folder.breadcrumbs?.any {
      it.trail?.any { it.id == id } ?: false
    } ?: false
  }

  private fun setFolders(fetchedFolders: List<Folder>) {
    // Captured before folders is replaced, so a refresh keeps the same folder selected, matched by
    // id.
    val folderToPreselect = folders.firstOrNull { it.isSelected }

    folders = fetchedFolders
        .filterNot {
          // Removing the source folder and its descendants keeps content from being moved into
          // itself or a subfolder.
          it.id == currentFolderId || containsFolderId(currentFolderId, it)
        }
        .map { folder ->
          SelectableFolder(
              id = folder.id,
              name = folder.name,
              parentFolderName = formatBreadcrumbTrail(folder.breadcrumbs),
              isSelected = folderToPreselect?.id == folder.id
          )
        }

    // The first folder in the list is the root
    folders[0].isRoot = true

    folderAdapter.selectableFolders = searchedFolders
    refreshLayout.isRefreshing = false
    setupSearch()
  }

  private fun setupToolbar() {
    toolbar.inflateMenu(R.menu.menu_move_folder)
    // Menu clicks land in onMenuItemClick, the only route that calls moveContent.
    toolbar.setOnMenuItemClickListener(::onMenuItemClick)
  }

  private fun onMenuItemClick(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.move -> moveContent()
    }
    // Returns true for every item, so each click counts as handled.
    return true
  }

  private fun setupRecyclerView() {
    recyclerView.adapter = folderAdapter
    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
    // A pull to refresh reloads folders; setFolders or the load-error dialog stops the spinner.
    refreshLayout.setOnRefreshListener {
      refreshLayout.isRefreshing = true
      presenter.loadFolders()
    }

  }

  private fun setupSearch() {
    clearSearchView.visibility = View.GONE

    searchEditText.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // count is the number of characters inserted by this change, so the clear button appears
        // after typing and hides after a deletion.
        if (count > 0) {
          clearSearchView.visibility = View.VISIBLE
        } else {
          clearSearchView.visibility = View.GONE
        }

        // Checked against the same filtered list that is passed to the adapter, so the empty state
        // matches what the list shows.
        if (searchedFolders.isEmpty()) {
          emptyState.visibility = View.VISIBLE
        } else {
          emptyState.visibility = View.GONE
        }

        folderAdapter.selectableFolders = searchedFolders
        recyclerView.scrollToPosition(0)
      }

      override fun afterTextChanged(editable: Editable?) {
      }

      override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })

    clearSearchView.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        // Clearing the text fires onTextChanged, which restores the unfiltered list and hides the
        // clear button.
        searchEditText.text.clear()
      }
    })
  }

  /**
   * Only the first breadcrumbs entry is used; its trail names are joined with " / ", so a trail of
   * Home then Work gives "Home / Work". A null or empty list, or a null trail, gives "".
   */
  private fun formatBreadcrumbTrail(breadCrumbs: List<Breadcrumbs>?) =
      if (breadCrumbs.isNullOrEmpty()) "" else breadCrumbs[0].trail?.joinToString(" / ") { it.name }
          ?: ""
}
