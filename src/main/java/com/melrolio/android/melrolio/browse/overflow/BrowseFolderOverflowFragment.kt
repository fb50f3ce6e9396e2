/*
 * Shows a sheet of actions for one folder: a bookmark toggle for everyone, plus manage,
 * distribution and delete rows when canEditFolder allows. The folder arrives as JSON in the
 * arguments and is parsed with Gson on every readFolderSearchObject call. Actions passed to
 * dispatch go into a subject that onViewCreated subscribes to on the main thread. From there they
 * update the bookmark row or show error dialogs, and onDestroyView clears that subscription. The
 * bookmark state survives recreation through the saved instance state, and deletion is left to the
 * caller's deleteAction.
 */
package com.melrolio.android.melrolio.browse.overflow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.ui.activities.DistributionActivity
import com.melrolio.android.melrolio.ui.activities.folder.FolderManagementActivity
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.presenter.browse.overflow.DocumentOverflowContract as BrowseFolderOverflowPresenter
import com.melrolio.android.melrolio.presenter.browse.overflow.browseFolderOverflowModule
import com.melrolio.android.melrolio.presentation.file.favorite.LikeView as BrowseFolderOverflowView
import com.melrolio.android.melrolio.presentation.file.favorite.LikeView.LikeEvent
import com.melrolio.android.melrolio.presentation.file.favorite.LikeView.LikeViewAction as ViewAction
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class BrowseFolderOverflowFragment :
    BaseMvpFragment<BrowseFolderOverflowView, BrowseFolderOverflowPresenter>(),
    BrowseFolderOverflowView {

    override val presenter: BrowseFolderOverflowPresenter by instance()
    private val gson: Gson by instance()

    private val disposables = CompositeDisposable()

    /**
     * A BehaviorSubject keeps the latest action, so an action dispatched before onViewCreated
     * subscribes is still delivered to the new subscriber.
     */
    private val viewActionSubject = BehaviorSubject.create<ViewAction>()

    /**
     * Set by the caller and run only after the user confirms deletion. The default does nothing.
     */
    var deleteAction: () -> Unit = {}

    /**
     * Stays null until a favorite value is known. While null, onSaveInstanceState writes nothing.
     */
    private var bookmarked: Boolean? = null

    private val toggleBookmarkView: View by bindView(R.id.toggle_bookmark_layout)

    private val toggleBookmarkNameTextView: TextView by bindView(R.id.toggle_bookmark_name)

    private val deleteView: View by bindView(R.id.delete_layout)

    private val editDistributionsView: View by bindView(R.id.distribution_layout)

    private val editGeneralView: View by bindView(R.id.general_layout)

    private val manageTitleView: View by bindView(R.id.manage_title_container)

    private val nameTextView: TextView by bindView(R.id.name_text_view)

    override val diModule: DI.Module
        get() = browseFolderOverflowModule

    override fun dispatch(viewAction: ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_overflow_browse_folder, container, false)
    }

    /**
     * MASTER_ADMIN can always edit. ADMIN can edit only when the folder_edit_rights_arg argument
     * is true. Any other privilege set, or missing arguments, gives false.
     */
    private fun canEditFolder(): Boolean {
        var canEditFolder = false
        if (presenter.getPrivileges().contains(Privilege.MASTER_ADMIN)) {
            // MasterAdmin
            canEditFolder = true
        } else if (presenter.getPrivileges().contains(Privilege.ADMIN)) {
            // Admin
            if (arguments?.getBoolean("folder_edit_rights_arg") == true) {
                canEditFolder = true
            }
        }
        return canEditFolder
    }

    override fun onDestroyView() {
        // Clearing before super disposes the subscription so no action reaches views that are
        // being torn down. clear, unlike dispose, lets onViewCreated add a new subscription if the
        // view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    private fun subscribeToViewActions() =
        viewActionSubject
            .observeOn(AndroidSchedulers.mainThread()).subscribe(::handleViewAction)

    /**
     * A failed bookmark arrives as LikeReadyEvent and a failed unbookmark as LikeClosedEvent.
     */
    private fun handleErrorEvent(errorEvent: LikeEvent) {
        when (errorEvent) {
            is LikeEvent.LikeReadyEvent -> showBookmarkErrorDialog()
            is LikeEvent.LikeClosedEvent -> showUnbookmarkErrorDialog()
        }
    }

    private fun handleViewAction(viewAction: ViewAction) {
        when (viewAction) {
            is ViewAction.SetFavoriteValue -> updateBookmarkState(viewAction.isFavorite)
            is ViewAction.ShowErrorEvent -> handleErrorEvent(viewAction.errorEvent)
        }
    }

    /**
     * intentProvider runs only on tap, so the folder JSON is parsed then. After starting the
     * activity, the click applies a slide-in transition and closes this sheet.
     */
    private fun bindActivityClick(view: View, intentProvider: () -> Intent) {
        view.setOnClickListener {
            startActivity(intentProvider())
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
            dismiss()
        }
    }

    private fun bindDeleteAction() {
        // The edit rows are made visible only here, from onViewCreated when canEditFolder is true.
        deleteView.visibility = View.VISIBLE
        deleteView.setOnClickListener {
            showDeleteConfirmation()
        }
    }

    private fun bindDistributionAction() {
        editDistributionsView.visibility = View.VISIBLE
        // The distribution screen receives the whole folder re-serialized to JSON. The management
        // screen gets only the id and the management flag.
        bindActivityClick(editDistributionsView) {
            Intent(context, DistributionActivity::class.java)
                .putExtra(
                    "extra_distribution_ccmp_object",
                    gson.toJson(readFolderSearchObject())
                )
        }
    }

    private fun bindManageFolderAction() {
        editGeneralView.visibility = View.VISIBLE
        bindActivityClick(editGeneralView) {
            Intent(context, FolderManagementActivity::class.java)
                .putExtra("folder_id_arg", readFolderSearchObject().id)
                .putExtra("folder_is_management_arg", true)
        }
    }

    /**
     * Each call replaces the click listener, which captures isLiked as it was when bound. For
     * example, with isLiked true a tap sets bookmarked to false and calls setFavorite(id, false).
     * bookmarked was assigned just before the non-null assertion.
     */
    private fun updateBookmarkState(isLiked: Boolean) {
        bookmarked = isLiked
        toggleBookmarkNameTextView.text =
            if (isLiked) getString(R.string.document_options_btn_remove_bookmark) else getString(R.string.document_options_btn_bookmark)
        toggleBookmarkView.setOnClickListener {
            bookmarked = !isLiked
            presenter.setFavorite(readFolderSearchObject().id, bookmarked!!)
            dismiss()
        }
    }

    private fun showDeleteConfirmation() {
        AlertDialog.Builder(requireContext(), R.style.DestructiveTextDialog).apply {
            setTitle(getString(R.string.folder_delete_alert_title))
            setMessage(getString(R.string.folder_delete_alert_message, readFolderSearchObject().name))
            // Confirming runs deleteAction and then closes the whole sheet. Cancelling closes only
            // the dialog and leaves the sheet open.
            setPositiveButton(getString(R.string.folder_delete_alert_delete_button)) { _, _ ->
                deleteAction()
                dismiss()
            }
            setNegativeButton(getString(R.string.folder_delete_alert_cancel_button)) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }

    private fun showBookmarkErrorDialog() {
        // Throws if the fragment has no context, for example when it is detached.
        val context1 = context ?: throw Exception("Missing needed Context.")
        AlertDialog.Builder(context1).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_cannot_bookmark_folder_message))
            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }

    private fun showUnbookmarkErrorDialog() {
        val context1 = context ?: throw Exception("Missing needed Context.")
        AlertDialog.Builder(context1).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_cannot_bookmark_folder_message))
            setPositiveButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Throws when the argument is absent. Because onViewCreated calls this first, a missing
     * argument fails as soon as the view is created.
     */
    private fun readFolderSearchObject(): SearchCCMPObject {
        val folderSearchObject = arguments?.getString("folder_search_ccmp_arg")
        return if (folderSearchObject != null) {
            gson.fromJson(
                folderSearchObject,
                SearchCCMPObject::class.java
            )
        } else {
            throw Exception("Missing argument: folder_search_ccmp_arg")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written only once the state is known, so onViewCreated can use containsKey to tell a
        // restored value from none.
        bookmarked?.let { outState.putBoolean("folder_is_favorite", it) }

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subscribing here means the replayed latest action, and any later one, is applied to the
        // freshly bound views.
        disposables.add(subscribeToViewActions())

        nameTextView.text = readFolderSearchObject().name

        val canEditFolder = canEditFolder()

        if (canEditFolder) {
            manageTitleView.visibility = View.VISIBLE
            bindManageFolderAction()
            bindDistributionAction()
            bindDeleteAction()
        }

        // A restored value is applied without asking the presenter. Otherwise loadFavoriteState is
        // called, and the bookmark row has no click listener from this code until a
        // SetFavoriteValue action arrives.
        if (savedInstanceState != null && savedInstanceState.containsKey("folder_is_favorite")) {
            val isFavorite = savedInstanceState.getBoolean("folder_is_favorite")
            bookmarked = isFavorite
            updateBookmarkState(isFavorite)
        } else {
            presenter.loadFavoriteState(readFolderSearchObject().id)
        }
    }
}
