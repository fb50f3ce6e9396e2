/*
 * Runs a screen that either edits an existing folder or creates a new one inside a chosen parent,
 * depending on the management flag in the launching intent. Every screen change goes through
 * stateSubject: handleStateChange swaps views or shows a dialog for each pushed state, and
 * onBackPressed reads the current state to decide what Back means. Presenter results come back
 * through dispatch into viewActionSubject and are handled on the main thread, where they load the
 * folder, finish with a result, or become an error state. The folder being edited, its snapshot
 * and the chosen parent are kept in fields and survive recreation through the saved-instance
 * bundle as JSON.
 */
package com.melrolio.android.melrolio.ui.activities.folder

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.folder.presenter.FolderManagementModule
import com.melrolio.android.melrolio.folder.presenter.FolderManagementPresenter
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView as FolderManagementView
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView as FolderSelectionView
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionViewLayout
import com.melrolio.android.melrolio.ui.activities.folder.FolderEditState as State
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.instance

/**
 * Keys shared by the launching intent and the saved-instance bundle; EXTRA_FOLDER_ARG,
 * EXTRA_ORIGINAL_FOLDER_ARG and EXTRA_STATE are only written to and read from the bundle here.
 */
const val EXTRA_FOLDER_ARG = "folder_arg"
const val EXTRA_ORIGINAL_FOLDER_ARG = "original_folder_arg"
const val EXTRA_PARENT_FOLDER_ARG = "parent_folder_arg"
const val EXTRA_PARENT_FOLDER_ROOT_ARG = "parent_folder_root_arg"
const val EXTRA_STATE = "view_state_arg"
const val EXTRA_IS_MANAGEMENT = "folder_is_management_arg"
const val EXTRA_FOLDER_ID = "folder_id_arg"
/**
 * Result code set when a create or save succeeds, so the caller can tell that folders changed.
 */
const val FOLDER_CHANGED_RESULT: Int = 10

class FolderManagementActivity : BaseMvpActivity<FolderManagementView, FolderManagementPresenter>(), FolderManagementView {
    override fun provideOverridingModule() = FolderManagementModule.getModule()

    private val managementContainer: View by bindView(R.id.folder_management_container)
    private val infoContainer: View by bindView(R.id.folder_info_container)
    private val folderNameEdit: EditText by bindView(R.id.folder_name_edit)
    private val locationContainer: View by bindView(R.id.folder_location_container)
    private val locationTextView: TextView by bindView(R.id.folder_location_text_view)
    private val selectionViewContainer: FolderSelectionViewLayout by bindView(R.id.folder_selection_view_container)
    private val progressContainer: View by bindView(R.id.folder_progress_container)

    /**
     * Null until a folder is loaded (edit mode) or created empty (create mode); in edit mode
     * parentFolder stays null because no parent argument is read.
     */
    private var parentFolder: Folder? = null
    private var folder: Folder? = null
    /**
     * Snapshot taken when editing starts; hasChanges compares against it to decide whether leaving
     * needs a confirm dialog.
     */
    private var originalFolder: Folder? = null

    private val disposables = CompositeDisposable()
    /**
     * Being a BehaviorSubject, it holds the latest state, which onBackPressed and
     * onSaveInstanceState read through value.
     */
    private val stateSubject: BehaviorSubject<State> = BehaviorSubject.create()
    private val viewActionSubject: BehaviorSubject<FolderManagementView.ViewAction> = BehaviorSubject.create()

    private val gson: Gson by instance()
    override val presenter: FolderManagementPresenter by instance()

    /**
     * Does nothing until a folder exists; in create mode it also needs a parent, whose id is
     * passed as directParentId.
     */
    private fun save() {
        val folder = folder

        folder?.let {
            stateSubject.onNext(State.LOADING)

            if (isManagementMode) {
                presenter.saveFolder(folder = folder)
            } else {
                parentFolder?.let { parentFolder -> presenter.createFolder(folder, directParentId = parentFolder.id) }
            }
        }
    }

    /**
     * Goes through closeActivity so the mode-specific exit transition is used rather than a plain
     * finish.
     */
    private fun finishWithResult() {
        setResult(FOLDER_CHANGED_RESULT)
        closeActivity()
    }

    /**
     * The copy is the baseline for hasChanges; storing the same instance would make edits change
     * both and never count as changes.
     */
    private fun handleFetchedFolder(fetchedFolder: Folder) {
        folder = fetchedFolder
        originalFolder = fetchedFolder.copy()

        bindNameWatcher()

        stateSubject.onNext(State.EDIT)
    }

    /**
     * Each presenter error becomes exactly one error state, which handleStateChange turns into its
     * dialog.
     */
    private fun handleErrorEvent(errorEvent: FolderManagementView.FolderErrorEvent) {
        when (errorEvent) {
            is FolderManagementView.FolderErrorEvent.ConnectionError -> stateSubject.onNext(State.LOADING_ERROR)
            is FolderManagementView.FolderErrorEvent.PermissionError -> stateSubject.onNext(State.SAVING_ERROR)
            is FolderManagementView.FolderErrorEvent.TimeoutError -> stateSubject.onNext(State.CREATING_ERROR)
            is FolderManagementView.FolderErrorEvent.ServerError -> stateSubject.onNext(State.NAME_TAKEN_ERROR)
            is FolderManagementView.FolderErrorEvent.UnknownError -> stateSubject.onNext(State.NAME_MISSING_ERROR)
        }
    }

    /**
     * Create and save successes are handled the same way: close with FOLDER_CHANGED_RESULT.
     */
    private fun handleViewAction(viewAction: FolderManagementView.ViewAction) {
        when (viewAction) {
            is FolderManagementView.ViewAction.FetchedFolder -> handleFetchedFolder(viewAction.folder)
            is FolderManagementView.ViewAction.CreatedFolder,
            is FolderManagementView.ViewAction.SavedFolder -> finishWithResult()
            is FolderManagementView.ViewAction.OnErrorEvent -> handleErrorEvent(viewAction.errorEvent)
        }
    }

    /**
     * Runs on the main thread and only for a state different from the last one, because
     * observeState filters with distinctUntilChanged.
     */
    private fun handleStateChange(state: State) {
        when (state) {
            State.EDIT -> showEditForm()
            State.LOADING -> showLoading()
            State.LOADING_ERROR -> showLoadError()
            State.SAVING_ERROR -> showSaveError()
            State.NAME_TAKEN_ERROR -> showNameTakenError()
            State.NAME_MISSING_ERROR -> showNameMissingError()
            State.CREATING_ERROR -> showCreatingError()
            State.CONFIRM_CANCEL -> showCancelConfirm()
            State.FOLDER_SELECTION -> {
                // Back pressed inside the selection view goes through onBackPressed, so it runs
                // the exit animation rather than closing the screen.
                selectionViewContainer.closeCallback = { onBackPressed() }
                selectionViewContainer.dispatch(
                        FolderSelectionView.ViewAction.SetSelectedCallbackAction(
                                callback = { folder, isRoot ->
                                    setParentFolder(parentFolderId = folder.id, parentFolderName = folder.name, isRoot = isRoot)
                                    selectionViewContainer.closeCallback()
                                }
                        )
                )
                selectionViewContainer.visibility = View.VISIBLE
                selectionViewContainer.startAnimation(createEnterAnimation())
            }
        }
    }

    /**
     * Defaults to true when the caller passes no flag, so the location then reads as no folder.
     */
    private fun isParentRoot() = intent.getBooleanExtra(EXTRA_PARENT_FOLDER_ROOT_ARG, true)
    private fun folderIdArg() = intent.getStringExtra(EXTRA_FOLDER_ID) ?: ""

    /**
     * Throws when the caller gave no parent; create mode calls this in onCreate and again from
     * updateLocation each time the edit form is shown.
     */
    private fun parentFolderArg(): Folder {
        val parentFolderArg = intent.getStringExtra(EXTRA_PARENT_FOLDER_ARG)
            ?: throw IllegalStateException("Missing Argument: $EXTRA_PARENT_FOLDER_ARG")

        return gson.fromJson(parentFolderArg, Folder::class.java)
    }

    private val isManagementMode
        get() = intent.getBooleanExtra(EXTRA_IS_MANAGEMENT, false)

    /**
     * Depends on Folder's equals; name edits go straight into folder, so a renamed folder differs
     * from its snapshot, while choosing another parent does not count.
     */
    private val hasChanges
        get() = folder != originalFolder

    /**
     * Builds a minimal parent from just the id and name the selection view reports.
     */
    private fun setParentFolder(parentFolderId: String, parentFolderName: String, isRoot: Boolean) {
        parentFolder = Folder(id = parentFolderId, name = parentFolderName)

        locationTextView.text = if (isRoot) getString(R.string.document_general_no_folder) else parentFolder?.name
    }

    //region Subscriptions
    private fun observeState(): Disposable = stateSubject
        .distinctUntilChanged()
        .doOnNext { com.toxicbakery.logging.Arbor.d("stateChanged to $it") }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::handleStateChange)

    /**
     * Presenter calls to dispatch may come from any thread; observing on the main thread keeps
     * view work there.
     */
    private fun observeViewActions(): Disposable = viewActionSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::handleViewAction)
    //endregion

    //region Activity Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_management)
        setupToolbar()

        // Subscribing first means the states pushed below reach handleStateChange.
        disposables.addAll(observeState(), observeViewActions())

        // A bundle with a folder means the activity is being recreated after editing had begun, so
        // the saved folder and state replace a fresh start.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_FOLDER_ARG)) {
            restoreState(savedInstanceState)
        } else if (isManagementMode) {
            // Edit mode shows the spinner until the presenter answers with FetchedFolder or an
            // error.
            stateSubject.onNext(State.LOADING)
            presenter.loadFolder(folderIdArg())
        } else {
            // Create mode starts with an empty folder and a copy of the parent argument, so the
            // form opens at once with no loading step.
            folder = Folder()
            parentFolder = parentFolderArg().copy()
            originalFolder = folder?.copy()

            bindNameWatcher()
            stateSubject.onNext(State.EDIT)
        }

        // Opening the parent picker is just another state; handleStateChange shows the selection
        // view for it.
        locationContainer.setOnClickListener { stateSubject.onNext(State.FOLDER_SELECTION) }
    }

    override fun onDestroy() {
        disposables.dispose()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved while folder is still null, so a screen recreated during the first load
        // starts that load again.
        folder?.let {
            outState.putString(EXTRA_FOLDER_ARG, gson.toJson(it))
            outState.putString(EXTRA_ORIGINAL_FOLDER_ARG, gson.toJson(originalFolder))
            outState.putString(EXTRA_PARENT_FOLDER_ARG, gson.toJson(parentFolder))
        }
        // With no state yet, LOADING_ERROR is stored, which on restore shows the load error
        // dialog.
        outState.putEnum(EXTRA_STATE, stateSubject.value ?: State.LOADING_ERROR)

        super.onSaveInstanceState(outState)
    }
    //endregion

    //region Options Menu
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing first stops the save item being added again each time the menu is prepared.
        menu.clear()

        menuInflater.inflate(R.menu.menu_save, menu)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                onBackPressed()
            }
            R.id.action_save -> {
                save()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back is a state machine: with no state yet it does nothing.
        val state = stateSubject.value

        state?.let {
            when (state) {
                // The exit animation's end, not this call, switches the state back to EDIT.
                State.FOLDER_SELECTION -> selectionViewContainer.startAnimation(createExitAnimation())
                State.CONFIRM_CANCEL -> closeActivity()
                // Dismissing any save-side error dialog returns to the form with the user's input
                // kept.
                State.SAVING_ERROR,
                State.NAME_TAKEN_ERROR,
                State.NAME_MISSING_ERROR,
                State.CREATING_ERROR -> stateSubject.onNext(State.EDIT)
                State.EDIT -> {
                    // Example: the user types a name and presses Back; folder no longer equals
                    // originalFolder, so the confirm dialog is shown instead of closing.
                    if (hasChanges) {
                        stateSubject.onNext(State.CONFIRM_CANCEL)
                    } else {
                        closeActivity()
                    }
                }
                State.LOADING,
                State.LOADING_ERROR -> closeActivity()
            }
        }
    }

    private fun closeActivity() {
        // Calls the superclass directly to skip this class's onBackPressed state handling.
        super.onBackPressed()

        if (isManagementMode) {
            // Edit mode slides out to the right and create mode to the bottom, matching the back
            // and close icons set in setupToolbar.
            overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
        } else {
            overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
        }
    }
    //endregion

    //region Helpers
    private fun bindNameWatcher() {
        // Each call adds another listener, so it is called once per folder being set: after a
        // load, on create, or on restore.
        folderNameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

            override fun afterTextChanged(s: Editable) {
                // Reads the folder field at change time, so the typed name always goes into the
                // current folder.
                folder?.name = s.toString()
            }
        })
    }

    private fun restoreState(savedInstanceState: Bundle) {
        // Each key must be present once EXTRA_FOLDER_ARG exists, because onSaveInstanceState
        // writes all three together.
        folder = gson.fromJson(savedInstanceState.getString(EXTRA_FOLDER_ARG) ?: throw IllegalStateException("Missing argument: $EXTRA_FOLDER_ARG"), Folder::class.java)
        originalFolder = gson.fromJson(savedInstanceState.getString(EXTRA_ORIGINAL_FOLDER_ARG) ?: throw IllegalStateException("Missing argument: $EXTRA_ORIGINAL_FOLDER_ARG"), Folder::class.java)
        parentFolder = gson.fromJson(savedInstanceState.getString(EXTRA_PARENT_FOLDER_ARG) ?: throw IllegalStateException("Missing argument: $EXTRA_PARENT_FOLDER_ARG"), Folder::class.java)

        bindNameWatcher()

        // Pushing the saved state redraws its view or dialog, such as an open confirm or error
        // dialog.
        savedInstanceState.getEnum(EXTRA_STATE, State.values()).let {
            stateSubject.onNext(it)
        }
    }

    private fun updateLocation() {
        // Shows the no-folder label only when the chosen parent is still the launch parent and
        // that parent was flagged as root; otherwise the parent's name.
        locationTextView.text = if (parentFolder?.id == parentFolderArg().id && isParentRoot()) getString(R.string.document_general_no_folder) else parentFolder?.name
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.folder_management_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title and the up icon (back arrow or close) follow the mode, and edit mode hides the
        // parent location row.
        supportActionBar?.title = if (isManagementMode) getString(R.string.folder_general) else getString(R.string.folder_new_folder)
        supportActionBar?.setHomeAsUpIndicator(if (isManagementMode) R.drawable.ic_arrow_back_white_24dp else R.drawable.ic_close_white_24dp)

        if (isManagementMode) locationContainer.visibility = View.GONE
    }
    //endregion

    //region States
    private fun showLoading() {
        // Hides the form while the spinner shows; showEditForm does the reverse.
        infoContainer.visibility = View.GONE
        progressContainer.visibility = View.VISIBLE
    }

    private fun showEditForm() {
        progressContainer.visibility = View.GONE
        infoContainer.visibility = View.VISIBLE

        // Setting the text also fires the name watcher, which writes the same name back into
        // folder.
        folderNameEdit.setText(folder?.name)
        // An edited folder has no parent argument and its location row is hidden.
        if (!isManagementMode) updateLocation()
    }

    private fun showLoadError() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_load_folder_failure_message))

            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
                // Back in LOADING_ERROR closes the screen, since there is no folder to edit.
                onBackPressed()
            }

            setCancelable(false)
        }.show()
    }

    private fun showSaveError() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_save_message))

            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }

            setCancelable(false)
        }.show()
    }

    private fun showNameTakenError() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.folder_error_name_taken))

            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }

            setCancelable(false)
        }.show()
    }

    private fun showNameMissingError() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.folder_name_missing_error))

            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }

            setCancelable(false)
        }.show()
    }

    private fun showCreatingError() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_save_message))

            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }

            setCancelable(false)
        }.show()
    }

    /**
     * Not cancelable, so the user must choose one of the two buttons.
     */
    private fun showCancelConfirm() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.folder_confirm_cancel_title))
            setMessage(getString(R.string.folder_confirm_cancel_message))

            // Returns to EDIT; the dialog is never re-shown for the same state because a new state
            // is pushed first.
            setPositiveButton(getString(R.string.folder_continue_editing)) { dialog, _ ->
                stateSubject.onNext(State.EDIT)
                dialog.dismiss()
            }

            // By now the state is CONFIRM_CANCEL, so onBackPressed closes the activity.
            setNegativeButton(getString(R.string.folder_discard_changes)) { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }

            setCancelable(false)
        }.show()
    }
    //endregion

    //region Animations
    private fun createEnterAnimation(): Animation {
        // The form is hidden only after the selection view has fully slid in over it.
        return AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                    // Do nothing
                }

                override fun onAnimationEnd(animation: Animation?) {
                    managementContainer.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation?) {
                    // Do nothing
                }
            })
        }
    }

    private fun createExitAnimation(): Animation {
        // The reverse of the enter animation: the form is shown again as soon as the slide-out
        // starts.
        return AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                    // Do nothing
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Going back to EDIT redraws the form, and updateLocation may then replace the
                    // text set by setParentFolder.
                    stateSubject.onNext(State.EDIT)
                    selectionViewContainer.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation?) {
                    managementContainer.visibility = View.VISIBLE
                }
            })
        }
    }
    //endregion

    //region FolderManagementView
    override fun dispatch(viewAction: FolderManagementView.ViewAction) {
        // Only forwards to the subject; all handling happens on the main thread in
        // observeViewActions.
        viewActionSubject.onNext(viewAction)
    }
    //endregion
}
