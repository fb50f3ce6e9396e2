/*
 * Shows a bottom sheet of actions for one user, taking the id, name, archived flag and edit-rights
 * flag from the fragment arguments. When the view is created it subscribes to view actions, fills
 * in the name and shows the management rows if the privilege check passes. It then restores the
 * bookmark state or asks the presenter for it, and wires up the clicks. The presenter answers
 * through dispatch, which feeds a subject read on the main thread and leads to bookmark updates or
 * error dialogs. Management rows open other activities or an archive confirmation, then close the
 * sheet.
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
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.presenter.browse.overflow.browseUserOverflowPresenterModule
import com.melrolio.android.melrolio.presenter.browse.overflow.BrowseUserOverflowPresenter
import com.melrolio.android.melrolio.presentation.file.favorite.DownloadView as BrowseUserOverflowView
import org.kodein.di.DI
import com.melrolio.android.melrolio.ui.activities.DistributionActivity
import com.melrolio.android.melrolio.ui.activities.MembershipActivity
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.util.bindFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.instance

/**
 * Overflow sheet for a user.
 * Offers the actions that the current user's privileges allow.
 */
class BrowseUserOverflowSheet: BaseMvpFragment<BrowseUserOverflowView, BrowseUserOverflowPresenter>(), BrowseUserOverflowView {
    private val nameTextView: TextView by bindFragmentView(R.id.name_text_view)
    private val toggleBookmarkLayout: View by bindFragmentView(R.id.toggle_bookmark_layout)
    private val toggleBookmarkName: TextView by bindFragmentView(R.id.toggle_bookmark_name)

    /**
     * Management rows that showActionViews makes visible when canEditUserRights passes; nothing in
     * this class hides them again.
     */
    private val manageTitleContainer: View by bindFragmentView(R.id.manage_title_container)
    private val generalLayout: View by bindFragmentView(R.id.general_layout)
    private val membershipLayout: View by bindFragmentView(R.id.membership_layout)
    private val privilegesLayout: View by bindFragmentView(R.id.privileges_layout)
    private val securityLayout: View by bindFragmentView(R.id.security_layout)
    private val archiveLayout: View by bindFragmentView(R.id.archive_layout)

    private val buildConfigStore: BuildConfigStore by di.instance()
    private val gson: Gson by di.instance()

    /**
     * Holds presenter actions for the main-thread subscriber. As a BehaviorSubject it hands its
     * latest action to each new subscription, so an action sent before onViewCreated subscribes,
     * or before a recreated view subscribes again, is still handled.
     */
    private val viewActionSubject: BehaviorSubject<BrowseUserOverflowView.DownloadViewAction> = BehaviorSubject.create()

    /**
     * Null until the bookmark state is known. onSaveInstanceState saves it only when it is
     * non-null, so if the sheet is recreated before the presenter answers, the presenter is asked
     * again.
     */
    private var bookmarked: Boolean? = null
    /**
     * Cleared, not disposed, in onDestroyView, so the same container accepts the new subscription
     * when the view is created again.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Run by the general row. It does nothing until the host assigns it, and unlike the other rows
     * that click does not dismiss the sheet.
     */
    var generalClickAction: () -> Unit = { }

    override val diModule: DI.Module get() = browseUserOverflowPresenterModule
    override val presenter: BrowseUserOverflowPresenter by instance()

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = layoutInflater.inflate(R.layout.bottom_sheet_overflow_browse_user, viewGroup, false)

    override fun dispatch(viewAction: BrowseUserOverflowView.DownloadViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subscribing first lets the presenter's answer to checkFavorite below reach
        // handleViewAction.
        disposables.add(subscribeToViewActions())

        nameTextView.text = userName

        if (canEditUserRights()) {
            showActionViews()
        }

        // A saved value skips the round trip to the presenter. For example, a rotated sheet that
        // already showed the remove-bookmark label shows it again at once.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IS_FAVORITE)) {
            val isFav = savedInstanceState.getBoolean(KEY_IS_FAVORITE)
            bookmarked = isFav
            updateBookmarkState(isFav)
        } else {
            presenter.checkFavorite(userId)
        }

        setupClickListeners()
    }

    private fun subscribeToViewActions(): Disposable =
        viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleViewAction)

    private fun handleViewAction(viewAction: BrowseUserOverflowView.DownloadViewAction) {
        when (viewAction) {
            is BrowseUserOverflowView.DownloadViewAction.SetFavoriteValue -> {
                updateBookmarkState(viewAction.isFavorite)
            }
            is BrowseUserOverflowView.DownloadViewAction.ShowErrorEvent -> {
                handleErrorEvent(viewAction.errorEvent)
            }
        }
    }

    /**
     * MASTER_ADMIN alone is enough. ADMIN also needs true under USER_EDIT_RIGHTS_ARG, and a
     * missing argument counts as false; any other privilege set denies.
     */
    private fun canEditUserRights() = if (presenter.getPrivileges().contains(Privilege.MASTER_ADMIN)) {
        true
    } else if (presenter.getPrivileges().contains(Privilege.ADMIN)) {
        arguments?.getBoolean(USER_EDIT_RIGHTS_ARG) == true
    } else {
        false
    }

    /**
     * Archiving is offered only for another user who is not already archived. Viewing your own
     * entry hides the row even for a master admin.
     */
    private fun canArchive() = userId != presenter.getUserId() && !isUserArchived

    private fun setupClickListeners() {
        generalLayout.setOnClickListener {
            generalClickAction.invoke()
        }
        // The target user is passed as a JSON CCMPObject of type USER. The sheet closes after
        // starting the activity, and the slide-in animation replaces the default transition.
        membershipLayout.setOnClickListener {
            val intent = Intent(context, MembershipActivity::class.java)
                .putExtra(
                    "extra_ccmp",
                    gson.toJson(CCMPObject(userId, objectType = ObjectType.USER))
                )
            startActivity(intent)
            dismiss()
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
        }
        securityLayout.setOnClickListener {
            val intent = Intent(context, DistributionActivity::class.java)
                .putExtra(
                    "extra_distribution_ccmp_object",
                    gson.toJson(CCMPObject(userId, objectType = ObjectType.USER))
                )
            startActivity(intent)
            dismiss()
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
        }
        // The confirmation is shown before the sheet closes; its positive button then passes the
        // user to presenter.selectUser.
        archiveLayout.setOnClickListener {
            createArchiveDialog().show()
            dismiss()
        }
    }

    private fun showActionViews() {
        manageTitleContainer.visibility = View.VISIBLE
        generalLayout.visibility = View.VISIBLE
        membershipLayout.visibility = View.VISIBLE
        securityLayout.visibility = View.VISIBLE
        if (canArchive()) {
            archiveLayout.visibility = View.VISIBLE
        }
        // The privileges row also depends on the build configuration flag, even when edit rights
        // are granted.
        if (buildConfigStore.buildConfig.privilegesEnabled) {
            privilegesLayout.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        bookmarked?.let {
            outState.putBoolean(KEY_IS_FAVORITE, it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Called both for the restored value and for presenter answers. It rebinds the click listener
     * each time so the toggle uses the current state: with isFav true, a tap sends
     * setFavorite(userId, false) and closes the sheet.
     */
    private fun updateBookmarkState(isFav: Boolean) {
        bookmarked = isFav
        toggleBookmarkName.text =
                if (isFav) getString(R.string.document_options_btn_remove_bookmark)
                else getString(R.string.document_options_btn_bookmark)
        toggleBookmarkLayout.setOnClickListener {
            bookmarked = !isFav
            presenter.setFavorite(userId, bookmarked!!)
            dismiss()
        }
    }

    /**
     * A missing argument bundle or key reads as not archived, while userId and userName below
     * throw IllegalStateException instead.
     */
    private val isUserArchived
        get() = arguments?.getBoolean(USER_ARCHIVED_ARG, false) ?: false

    private val userId
        get() = arguments?.getString(USER_ID_ARG) ?: throw IllegalStateException("Missing argument: $USER_ID_ARG")

    private val userName
        get() = arguments?.getString(USER_NAME_ARG)
            ?: throw IllegalStateException("Missing argument: $USER_NAME_ARG")

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog, so it ends
     * only through the archive or cancel button.
     */
    private fun createArchiveDialog(): AlertDialog = AlertDialog.Builder(
        this.requireContext(),
        R.style.DestructiveTextDialog
    ).apply {
        setTitle(getString(R.string.user_overflow_archive_alert_title))
        setMessage(getString(R.string.user_overflow_archive_alert_message))
        setPositiveButton(R.string.document_general_archive) { dialog, _ ->
            presenter.selectUser(User(id = userId))
            dialog.dismiss()
        }
        setNegativeButton(R.string.global_cancel) { dialog, _ ->
            dialog.dismiss()
        }
        setCancelable(false)
    }.create()

    /**
     * DownloadReadyEvent maps to the general error dialog and DownloadClosedEvent to the bookmark
     * error dialog. Both say the user could not be bookmarked and offer only an OK button.
     */
    private fun handleErrorEvent(errorEvent: BrowseUserOverflowView.DownloadEvent) {
        when (errorEvent) {
            is BrowseUserOverflowView.DownloadEvent.DownloadReadyEvent -> createErrorDialog().show()
            is BrowseUserOverflowView.DownloadEvent.DownloadClosedEvent -> createBookmarkErrorDialog().show()
        }
    }

    private fun createErrorDialog(): AlertDialog {
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_cannot_bookmark_user_message))
            setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
        }.create()
    }

    private fun createBookmarkErrorDialog(): AlertDialog {
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_cannot_bookmark_user_message))
            setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
        }.create()
    }

    /**
     * USER_ID_ARG and USER_NAME_ARG must be supplied by whoever creates the sheet, while the two
     * flags are optional. KEY_IS_FAVORITE is used only in the saved instance state.
     */
    companion object {
        private const val USER_NAME_ARG = "user_name"
        private const val USER_EDIT_RIGHTS_ARG = "user_edit_rights_arg"
        private const val USER_ID_ARG = "user_id"
        private const val USER_ARCHIVED_ARG = "user_archived"
        private const val KEY_IS_FAVORITE = "user_is_favorite"
    }
}
