/*
 * Shows an overflow menu for one group, whose search object arrives as a JSON string in the
 * fragment arguments and is parsed with Gson each time it is needed. The presenter supplies
 * privileges, the favorite state and the bookmark, delete and favorite actions. It reports back
 * through dispatch, which pushes each action onto a BehaviorSubject observed on the main thread;
 * handleViewAction then updates the bookmark label or shows an error dialog. Management rows are
 * made visible only when canEditGroup passes, and each row's click either starts an activity or
 * opens a confirmation dialog.
 */
package com.melrolio.android.melrolio.browse.overflow

import android.content.DialogInterface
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
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.ui.activities.DistributionActivity
import com.melrolio.android.melrolio.ui.activities.MembershipActivity
import com.melrolio.android.melrolio.ui.activities.group.GroupManagementActivity
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.presenter.browse.overflow.browseGroupOverflowModule
import com.melrolio.android.melrolio.presenter.browse.overflow.BrowseGroupOverflowContract as BrowseGroupOverflowPresenter
import com.melrolio.android.melrolio.presentation.file.favorite.ShareView as BrowseGroupOverflowView
import com.melrolio.android.melrolio.util.bindFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class BrowseGroupOverflowFragment : BaseMvpFragment<BrowseGroupOverflowView, BrowseGroupOverflowPresenter>(), BrowseGroupOverflowView {
    private val nameTextView: TextView by bindFragmentView(R.id.name_text_view)
    private val toggleBookmarkView: View by bindFragmentView(R.id.toggle_bookmark_layout)
    private val toggleBookmarkNameTextView: TextView by bindFragmentView(R.id.toggle_bookmark_name)
    private val manageTitleView: View by bindFragmentView(R.id.manage_title_container)
    private val generalView: View by bindFragmentView(R.id.general_layout)
    private val membersView: View by bindFragmentView(R.id.members_layout)
    private val assignmentsView: View by bindFragmentView(R.id.assignments_layout)
    private val privilegesView: View by bindFragmentView(R.id.privileges_layout)
    private val securityView: View by bindFragmentView(R.id.security_layout)
    private val deleteView: View by bindFragmentView(R.id.delete_layout)
    private val gson: Gson by instance()
    private val buildConfigStore: BuildConfigStore by instance()
    override val presenter: BrowseGroupOverflowPresenter by instance()
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Throws IllegalStateException when the group argument is missing, so every caller (name
     * label, click handlers, dialogs) depends on GROUP_SEARCH_CCMP_ARG having been supplied.
     */
    private fun readSearchCCMPObject() =
        SearchCCMPObject::class.java.run {
            gson.fromJson(arguments?.getString(GROUP_SEARCH_CCMP_ARG)
                ?: throw IllegalStateException(
                    "Missing argument: $GROUP_SEARCH_CCMP_ARG"
                ), this)
        }
    // Master admins may always manage the group; admins only when edit rights were passed in
    private fun canEditGroup(): Boolean {
        if(presenter.getPrivileges().contains(Privilege.MASTER_ADMIN)){
            return true
        } else if(presenter.getPrivileges().contains(Privilege.ADMIN)) {
            // A missing arguments bundle gives null and a missing key gives false, so both fall
            // through to false; for example privileges {ADMIN} with the flag unset keeps the
            // manage rows hidden.
            if(arguments?.getBoolean(GROUP_EDIT_RIGHTS_ARG) == true) {
                return true
            }
        }
        return false
    }
    /**
     * A BehaviorSubject keeps the latest action, so a subscription made after a dispatch still
     * receives it, and a recreated view replays the last action on resubscribing.
     */
    private val viewActionSubject: BehaviorSubject<BrowseGroupOverflowView.ShareViewAction> = BehaviorSubject.create()
    /**
     * Null until the favorite state is known from saved state or from a SetFavoriteValue action.
     */
    private var isFavorite: Boolean? = null
    override val diModule: DI.Module get() = browseGroupOverflowModule
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_overflow_browse_group, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribed before loadFavoriteState is requested below, and cleared in onDestroyView so
        // no handler touches a destroyed view.
        disposables.add(subscribeToViewActions())

        nameTextView.text = readSearchCCMPObject().name
        if(canEditGroup()){
            showManageOptions()
        }
        // A saved value takes precedence and skips the presenter request; otherwise the label is
        // filled in only when the presenter dispatches SetFavoriteValue.
        if (savedInstanceState != null && savedInstanceState.containsKey(GROUP_IS_FAVORITE)) {
            isFavorite = savedInstanceState.getBoolean(GROUP_IS_FAVORITE)
            updateBookmarkState(savedInstanceState.getBoolean(GROUP_IS_FAVORITE))
        } else
            presenter.loadFavoriteState(readSearchCCMPObject().id)
        setUpClickListeners()
    }
    private fun subscribeToViewActions(): Disposable {
        // observeOn moves handling to the main thread, so dispatch may be called from any thread
        // while the view updates stay on the UI thread.
        return viewActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleViewAction)
    }
    override fun dispatch(viewAction: BrowseGroupOverflowView.ShareViewAction) {
        viewActionSubject.onNext(viewAction)
    }
    /**
     * The when checks SetFavoriteValue and ShowErrorEvent; a subtype not listed here would be
     * ignored.
     */
    private fun handleViewAction(viewAction: BrowseGroupOverflowView.ShareViewAction) {
        when (viewAction) {
            is BrowseGroupOverflowView.ShareViewAction.SetFavoriteValue -> updateBookmarkState(viewAction.isFavorite)
            is BrowseGroupOverflowView.ShareViewAction.ShowErrorEvent -> handleErrorEvent(viewAction.errorEvent)
        }
    }
    /**
     * ShareReadyEvent and ShareClosedEvent show dialogs with the same title and message, differing
     * only in the listener object attached to the OK button.
     */
    private fun handleErrorEvent(errorEvent: BrowseGroupOverflowView.ShareEvent) {
        when (errorEvent) {
            is BrowseGroupOverflowView.ShareEvent.ShareReadyEvent -> createBookmarkErrorDialog().show()
            is BrowseGroupOverflowView.ShareEvent.ShareClosedEvent -> createBookmarkErrorInfoDialog().show()
        }
    }

    /**
     * Listeners are attached to all four management rows even when they stay hidden; the
     * visibility set in showManageOptions decides whether they can be tapped.
     */
    private fun setUpClickListeners() {
        generalView.setOnClickListener {
            // The raw JSON argument is forwarded unchanged as "extra_group", with 10 as the
            // request code.
            startActivityForResult(Intent(context, GroupManagementActivity::class.java)
                .putExtra("extra_group", arguments?.getString(GROUP_SEARCH_CCMP_ARG)), 10)
            dismiss()
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
        }
        securityView.setOnClickListener {
            // Only the id is carried over, wrapped in a new CCMPObject tagged ObjectType.GROUP and
            // serialised to JSON.
            startActivity(Intent(context, DistributionActivity::class.java)
                .putExtra("extra_distribution_ccmp_object", gson.toJson(CCMPObject(readSearchCCMPObject().id, objectType = ObjectType.GROUP))))
            dismiss()
        }
        // Deletion is never immediate; it runs only from the dialog's positive button.
        deleteView.setOnClickListener { createDeleteGroupDialog().show() }
        membersView.setOnClickListener {
            startActivity(Intent(context, MembershipActivity::class.java).putExtra("extra_ccmp", gson.toJson(readSearchCCMPObject())))
            dismiss()
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
        }
    }

    /**
     * Assignments and privileges rows additionally need privilegesEnabled in the build config; the
     * other management rows depend on canEditGroup alone.
     */
    private fun showManageOptions() {
        manageTitleView.visibility = View.VISIBLE
        generalView.visibility = View.VISIBLE
        securityView.visibility = View.VISIBLE
        deleteView.visibility = View.VISIBLE
        membersView.visibility = View.VISIBLE
        if (buildConfigStore.buildConfig.privilegesEnabled) {
            assignmentsView.visibility = View.VISIBLE
            privilegesView.visibility = View.VISIBLE
        }
    }

    /**
     * Each call replaces the click listener so it captures the current value; with favorite = true
     * the label reads as remove-bookmark and a tap sends setFavorite(id, false).
     */
    private fun updateBookmarkState(favorite: Boolean) {
        isFavorite = favorite
        toggleBookmarkNameTextView.text = when (favorite) {
            true -> getString(R.string.document_options_btn_remove_bookmark)
            false -> getString(R.string.document_options_btn_bookmark)
        }

        toggleBookmarkView.setOnClickListener { view ->
            isFavorite = !favorite
            // isFavorite was assigned on the previous line, so the non-null assertion holds here.
            presenter.setFavorite(readSearchCCMPObject().id, isFavorite!!)
            dismiss()
        }
    }

    /**
     * Argument and saved-state keys shared with whoever creates this fragment.
     */
    companion object {
        const val GROUP_SEARCH_CCMP_ARG = "group_search_ccmp_arg"
        const val GROUP_EDIT_RIGHTS_ARG = "group_edit_rights_arg"
        const val GROUP_IS_FAVORITE = "group_is_favorite"
    }

    /**
     * DestructiveTextDialog styles the confirmation; the message is formatted with the group's
     * name so the user sees which group will be removed.
     */
    private fun createDeleteGroupDialog(): AlertDialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.DestructiveTextDialog)
        builder.setTitle(getString(R.string.group_delete_group_alert_title))
        builder.setMessage(getString(R.string.group_delete_group_alert_message, readSearchCCMPObject().name))
        // Deletes by id and closes the menu; the result of the deletion is left to the presenter.
        builder.setPositiveButton(getString(R.string.group_delete_group_alert_delete_button)) { _, _ ->
            presenter.deleteGroup(readSearchCCMPObject().id)
            dismiss()
        }
        // Cancel only closes the dialog, leaving the overflow menu open.
        builder.setNegativeButton(R.string.global_cancel, DismissCancelListener)
        return builder.create()
    }

    /**
     * Shown for ShareReadyEvent; dismissing it does not close the overflow menu.
     */
    private fun createBookmarkErrorDialog(): AlertDialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.general_error_title))
        builder.setMessage(getString(R.string.general_error_cannot_bookmark_group_message))
        builder.setPositiveButton(R.string.global_okay, DismissErrorDialogListener)
        return builder.create()
    }

    /**
     * Shown for ShareClosedEvent with the same texts as createBookmarkErrorDialog.
     */
    private fun createBookmarkErrorInfoDialog(): AlertDialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.general_error_title))
        builder.setMessage(getString(R.string.general_error_cannot_bookmark_group_message))
        builder.setPositiveButton(R.string.global_okay, DismissErrorInfoListener)
        return builder.create()
    }

    /**
     * Clearing rather than disposing keeps the CompositeDisposable usable, so onViewCreated can
     * add a new subscription when the view is recreated.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Singleton listeners hold no reference to the fragment, so a dialog outliving the view does
     * not keep it alive; each asserts a non-null dialog and dismisses it.
     */
    private object DismissErrorDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }
    private object DismissErrorInfoListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }
    private object DismissCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }
}
