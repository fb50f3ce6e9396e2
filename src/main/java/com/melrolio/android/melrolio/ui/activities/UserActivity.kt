/*
 * Shows one user's profile and moves the screen between loading, profile, edit and save states.
 * Every screen change goes through stateSubject, whose values handleStateChange turns into a
 * layout method on the main thread. Loading fetches the user through the presenter, keeps a copy
 * in currentUser and posts the user to the presenter's edit bus. Edits on that bus are later
 * compared with currentUser to find unsaved changes and end date changes. Saving starts by posting
 * VALIDATING to the validity bus; IS_VALID then emits Close, which runs updateUser. Global user
 * events reach the screen only while it is resumed.
 */
package com.melrolio.android.melrolio.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.UserEvent as GlobalEvent
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.browse.overflow.BrowseUserOverflowSheet
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.presenter.user.UserParentModule
import com.melrolio.android.melrolio.presenter.user.UserParentPresenter
import com.melrolio.android.melrolio.presenter.user.ValidationState
import com.melrolio.android.melrolio.useredit.UserDetailView
import com.melrolio.android.melrolio.useredit.UserEditAction as UserParentState
import com.melrolio.android.melrolio.ui.widget.user.UserProfileViewLayout
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.hideKeyboard
import com.toxicbakery.logging.Arbor

import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.Date

import kotlinx.android.synthetic.main.activity_user.*

import org.kodein.di.DI
import org.kodein.di.instance

class UserActivity : BaseMvpActivity<UserDetailView, UserParentPresenter>(), UserDetailView {

	private val profileLayout: UserProfileViewLayout by bindView(R.id.user_profile_container)

	private val progressBar: ProgressBar by bindView(R.id.progress_bar)

	private val appBarLayout: AppBarLayout by bindView(R.id.app_bar_layout)

	private val archivedLayout: View by bindView(R.id.archived_layout)

	private val archivedMessage: TextView by bindView(R.id.archived_message)

	/**
	 * Holds the latest state so that onBackPressed, onPrepareOptionsMenu and onSaveInstanceState
	 * can read it through value; before the first emission value is null and those methods take
	 * their else branches.
	 */
	private val stateSubject: BehaviorSubject<UserParentState> = BehaviorSubject.create()

	/**
	 * Filled in onResume and cleared in onPause, so the global event subscription lives only while
	 * the screen is resumed.
	 */
	private val eventDisposables: CompositeDisposable = CompositeDisposable()

	/**
	 * Events from onUserEvent pass through here so they are handled on the main thread; being a
	 * PublishSubject, it drops any event sent while nothing is subscribed, that is, while paused.
	 */
	private val globalEventSubject: PublishSubject<GlobalEvent> = PublishSubject.create()

	/**
	 * Baseline user from the last fetch, save or archive event; edits on the edit bus are compared
	 * against it, and it survives recreation as JSON.
	 */
	private var currentUser: User? = null

	/**
	 * Holds the state, validity, fetch and update subscriptions, which are disposed together in
	 * onDestroy.
	 */
	private val lifecycleDisposables: CompositeDisposable = CompositeDisposable()

	/**
	 * The latest updateUser subscription, kept so that back press during a save can remove it from
	 * lifecycleDisposables, which also disposes it.
	 */
	private var archiveRequest: Disposable? = null

	private val gson: Gson by instance()

	/**
	 * Both the presenter and gson are resolved by Kodein, with UserParentModule supplying the
	 * overriding bindings.
	 */
	override val presenter: UserParentPresenter by instance()

	// Utility Methods

	private fun finishWithTransition() {
		// Calls the superclass directly to skip this class's state-dependent onBackPressed and
		// leave the screen.
		super.onBackPressed()
		overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
	}

	// Layout State Methods

	private fun showEditView(resetUser: Boolean) {
		progressBar.visibility = View.GONE
		profileLayout.visibility = View.GONE
		archivedLayout.visibility = View.GONE

		// The pager adapter and tab mediator are rebuilt only when resetUser is true; false
		// returns to the existing pages so the entered edits stay in place. Tab 0 is information
		// and tab 1 is contact.
		if (resetUser) {
			editViewPager.adapter = UserPagerAdapter(supportFragmentManager, lifecycle, canManageUser())
			TabLayoutMediator(editTabLayout, editViewPager) { tab, position ->
				when (position) {
					0 -> tab.text = getString(R.string.user_information)
					1 -> tab.text = getString(R.string.user_contact)
				}
			}.attach()
		}
		editViewPager.visibility = View.VISIBLE
		editTabLayout.visibility = View.VISIBLE
		// Lets onPrepareOptionsMenu swap in the save menu for the edit state.
		invalidateOptionsMenu()
		presenter.trackAdminEditing(canManageUser())
	}

	private fun showLoadingView() {
		progressBar.visibility = View.VISIBLE
		profileLayout.visibility = View.GONE
		editTabLayout.visibility = View.GONE
		editViewPager.visibility = View.GONE
		// Each Cancel starts a new fetch, which is how the retry button of the load error dialog
		// reloads the user.
		lifecycleDisposables += subscribeFetchUser()
	}

	private fun handleSaveRequest() {
		progressBar.visibility = View.VISIBLE
		editViewPager.visibility = View.GONE
		editTabLayout.visibility = View.GONE
		invalidateOptionsMenu()

		// A changed end date on the edited user needs confirmation first, so the update only runs
		// from the archive dialog's positive button.
		if (presenter.getEditUserBus().value?.endDate != currentUser?.endDate) {
			createArchiveDialog().show()
		} else {
			// A null result means the edit bus holds no user; the screen then returns to the
			// profile, or calls onBackPressed, which in the Close state finishes because the user
			// did not come from the view screen.
			subscribeArchiveRequest()
				?.let { archiveRequest = it; lifecycleDisposables += it }
				?: if (isFromViewUser()) stateSubject.onNext(UserParentState.Save) else onBackPressed()
		}
	}

	private fun showProfileView() {
		progressBar.visibility = View.GONE
		editViewPager.visibility = View.GONE
		editTabLayout.visibility = View.GONE
		profileLayout.visibility = View.VISIBLE
		// Save must only be emitted after a fetch or a restore has set currentUser, otherwise this
		// throws.
		profileLayout.setUserData(currentUser ?: throw IllegalStateException("You must fetch user before displaying."))
		invalidateOptionsMenu()
		profileLayout.hideKeyboard()
		presenter.trackEdit()

		// Archived means a status of ARCHIVED or an end date in the past.
		if (isArchived()) {
			archivedLayout.visibility = View.VISIBLE
		} else {
			archivedLayout.visibility = View.GONE
		}
	}

	// Dialogs & Sheets

	private fun createManageSheet(): BrowseUserOverflowSheet {
		return BrowseUserOverflowSheet().apply {
			arguments = Bundle().apply {
				// The sheet reads the user id, name and archived flag from these argument keys.
				putString("user_id", currentUser?.id)
				putString("user_name", currentUser?.name)
				putBoolean("user_archived", isArchived())
			}
			// Picking the general action opens the admin edit view with a fresh pager and closes
			// the sheet.
			generalClickAction = {
				stateSubject.onNext(UserParentState.EditUserAdmin(true))
				this@apply.dismiss()
			}
		}
	}

	private fun createArchiveDialog(): AlertDialog {
		val builder = AlertDialog.Builder(this@UserActivity)
		builder.setTitle(getString(R.string.user_archive_alert_title))
		builder.setMessage(getString(R.string.user_archive_alert_message))
		builder.setPositiveButton(getString(R.string.user_archive_alert_positive_button)) { dialog, _ ->
			dialog.dismiss()
			// Confirming runs the update with the edited user; cancelling returns to the edit view
			// without resetting the pager, so the edits are kept.
			subscribeArchiveRequest()?.let { archiveRequest = it; lifecycleDisposables += it }
		}
		builder.setNegativeButton(R.string.cancel) { dialog, _ ->
			dialog.dismiss()
			stateSubject.onNext(
				if (canManageUser()) UserParentState.EditUserAdmin(false) else UserParentState.EditUser(false)
			)
		}
		builder.setCancelable(false)
		return builder.create()
	}

	private fun createUnsavedChangesDialog(): AlertDialog {
		val builder = AlertDialog.Builder(this@UserActivity)
		builder.setTitle(getString(R.string.user_unsaved_changes))
		builder.setMessage(getString(R.string.user_unsaved_changes_message))
		builder.setPositiveButton(getString(R.string.user_unsaved_changes_positive_button)) { dialog, _ ->
			currentUser?.copy()?.let { presenter.getEditUserBus().post(it) }
			dialog.dismiss()
			if (isFromViewUser()) stateSubject.onNext(UserParentState.Save) else finishWithTransition()
		}
		builder.setNegativeButton(R.string.cancel) { dialog, _ ->
			dialog.dismiss()
			stateSubject.onNext(
				if (canManageUser()) UserParentState.EditUserAdmin(false) else UserParentState.EditUser(false)
			)
		}
		builder.setCancelable(false)
		return builder.create()
	}

	private fun createArchiveFailedDialog(): AlertDialog {
		val builder = AlertDialog.Builder(this@UserActivity)
		builder.setTitle(R.string.general_error_title)
		builder.setMessage(R.string.archive_failed_alert_message)
		builder.setPositiveButton(R.string.global_okay) { dialog, _ ->
			dialog.dismiss()
		}
		return builder.create()
	}

	private fun createLoadErrorDialog(): AlertDialog {
		val builder = AlertDialog.Builder(this@UserActivity)
		builder.setTitle(R.string.general_error_title)
		builder.setMessage(R.string.general_error_load_user_failure_message)
		builder.setPositiveButton(getString(R.string.user_load_retry)) { dialog, _ ->
			dialog.dismiss()
			// Retry emits Cancel, which shows the loading view and fetches again.
			stateSubject.onNext(UserParentState.Cancel)
		}
		builder.setNegativeButton(getString(R.string.user_back)) { dialog, _ ->
			dialog.dismiss()
			// The state is still Cancel here, so onBackPressed takes its else branch and finishes.
			onBackPressed()
		}
		builder.setCancelable(false)
		return builder.create()
	}

	private fun createSaveErrorDialog(): AlertDialog {
		val builder = AlertDialog.Builder(this@UserActivity)
		builder.setTitle(R.string.general_error_title)
		builder.setMessage(R.string.general_error_save_message)
		builder.setPositiveButton(R.string.global_okay) { dialog, _ ->
			dialog.dismiss()
			// Returns to the edit view of the matching role with the edits kept, so the user can
			// try again.
			stateSubject.onNext(
				if (canManageUser()) UserParentState.EditUserAdmin(false) else UserParentState.EditUser(false)
			)
		}
		builder.setCancelable(false)
		return builder.create()
	}

	// Network Request Subscriptions

	private fun subscribeFetchUser(): Disposable = presenter
		.loadUser(getUserIdExtra())
		.observeOn(mainThread())
		.subscribe({
			// The baseline stores a copy() while the fetched object goes to the edit bus, giving
			// later comparisons a separate reference value.
			currentUser = it.copy()
			presenter.getEditUserBus().post(it)
			titleTextView.text = "${it.givenName} ${it.surname}"
			// Coming from the view screen shows the profile; otherwise the screen opens straight
			// into the admin edit view with a fresh pager.
			if (isFromViewUser()) stateSubject.onNext(UserParentState.Save) else stateSubject.onNext(UserParentState.EditUserAdmin(true))
		}, {
			Arbor.d(it)
			createLoadErrorDialog().show()
		})

	/**
	 * A missing extra counts as true, so the default path ends on the profile view.
	 */
	private fun isFromViewUser(): Boolean = intent.getBooleanExtra("from_view_user", true)

	private fun subscribeGlobalEvents(): Disposable = globalEventSubject
		.observeOn(mainThread())
		.subscribe(::handleGlobalEvent)

	// Listeners & Subscribers

	private fun createAppBarOffsetListener(): AppBarLayout.OnOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
		appBarLayout?.let {
			val fVerticalOffset: Float = verticalOffset.toFloat()
			val scrollRange = it.totalScrollRange.toFloat()
			// verticalOffset runs from 0 down to minus totalScrollRange. With a range of 200 and
			// an offset of -50, the title alpha is 0.25 and the expanded toolbar alpha is 150 /
			// 200 = 0.75, so the two cross-fade while scrolling.
			val appBarAlpha: Float = Math.abs(fVerticalOffset / scrollRange)
			val toolbarAlpha: Float = Math.abs((scrollRange - Math.abs(fVerticalOffset)) / scrollRange)
			titleTextView.alpha = appBarAlpha
			expandedToolbar.alpha = toolbarAlpha
		}
	}

	/**
	 * Returns null when the edit bus has no user, and callers use that to skip the request.
	 */
	private fun subscribeArchiveRequest(): Disposable? {
		return presenter.getEditUserBus().value?.let {
			presenter
				.updateUser(it, canManageUser())
				.observeOn(mainThread())
				.subscribe({
					currentUser = it.copy()
					presenter.getEditUserBus().post(it)
					presenter.trackContactEditing(canManageUser())
					// Result code 10 tells the calling screen that this user changed.
					setResult(10)

					if (isFromViewUser()) stateSubject.onNext(UserParentState.Save) else finishWithTransition()
				}, {
					// Only this exact error message is treated as a field error; it marks the
					// email invalid and reopens the edit view with edits kept, and any other error
					// shows the generic save error dialog.
					if (it.message == "'Email' is not a valid email address.") {
						presenter.getEditIsValidBus().post(ValidationState.EMAIL_INVALID)
						stateSubject.onNext(UserParentState.EditUser(false))
					} else {
						createSaveErrorDialog().show()
					}
				})
		}
	}

	private fun subscribeStateChanges(): Disposable = stateSubject
		.observeOn(mainThread())
		.subscribe(::handleStateChange)

	// Pre-filled Utilities

	private fun getUserIdExtra(): String = intent
		.getStringExtra("user_id")
		?: throw IllegalStateException("Missing Extra: user_id")

	/**
	 * For example, an ACTIVE user whose endDate was yesterday counts as archived; with no user
	 * loaded the result is false.
	 */
	private fun isArchived(): Boolean = currentUser?.objectStatus == ObjectStatus.ARCHIVED || currentUser?.endDate?.before(Date()) ?: false

	/**
	 * Editing one's own profile also needs the presenter to allow profile editing.
	 */
	private fun canEdit(): Boolean = isCurrentUser() && presenter.isProfileEditingAllowed()

	private fun isCurrentUser(): Boolean = currentUser?.id == presenter.getUserId()

    private fun subscribeEditValidity(): Disposable = presenter
        .getEditIsValidBus()
        .asObservable()
        .observeOn(mainThread())
        .subscribe {
            // IS_VALID starts the save by emitting Close; IS_INVALID jumps to the first tab;
            // VALIDATING and EMAIL_INVALID are ignored here.
            when (it) {
                ValidationState.IS_VALID -> stateSubject.onNext(UserParentState.Close)
                ValidationState.IS_INVALID -> editViewPager.currentItem = 0
                else -> Unit
            }
        }

	// Event Bus Handlers

	private fun handleArchiveEvent(event: GlobalEvent.ArchivedUser) {
		when (event.wasSuccessful) {
			true -> {
				// The event's user replaces the baseline, but the edit bus keeps its previous
				// value.
				currentUser = event.user

				archivedLayout.visibility = View.VISIBLE
				archivedMessage.text = getString(R.string.user_archived_successfully, currentUser?.name)

				// Same result code as a successful save, so the caller knows the user changed.
				setResult(10)
			}
			false -> createArchiveFailedDialog().show()
		}
	}

	private fun handleGlobalEvent(event: GlobalEvent) {
		when (event) {
			is GlobalEvent.ArchivedUser -> handleArchiveEvent(event)
			else -> Unit
		}
	}

	// State Change

	private fun handleStateChange(action: UserParentState) {
        Arbor.d("State change: $action")
        // Object states are matched by equality and the two edit states by type, since those carry
        // the resetUser flag.
        when {
            action == UserParentState.Cancel -> showLoadingView()
            action == UserParentState.Save -> showProfileView()
            action is UserParentState.EditUser -> showEditView(action.resetUser)
            action is UserParentState.EditUserAdmin -> showEditView(action.resetUser)
            action == UserParentState.Close -> handleSaveRequest()
        }
	}

	// Lifecycle Callbacks

	override fun provideOverridingModule(): DI.Module = UserParentModule.module()

	private fun setupToolbar() {
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp_no_day_night)
		supportActionBar?.title = ""
		appBarLayout.addOnOffsetChangedListener(createAppBarOffsetListener())
	}

	private fun canManageUser(): Boolean {
		// MASTER_ADMIN may always manage; ADMIN may manage only when the loaded user's calling
		// context grants EDIT, so with no user loaded an ADMIN gets false.
		val hasPermission = if (!presenter.getPrivileges().contains(Privilege.MASTER_ADMIN)) {
			if (!presenter.getPrivileges().contains(Privilege.ADMIN)) {
				false
			} else {
				val permissions = currentUser?.callingContext?.userPermissions
				permissions == UserPermissions.EDIT
			}
		} else {
			true
		}
		return hasPermission
	}

	override fun onUserEvent(event: GlobalEvent) {
		// May run off the main thread; subscribeGlobalEvents moves handling onto it.
		globalEventSubject.onNext(event)
	}

	override fun onBackPressed() {
		// Back behaviour depends on the current state. While saving, it cancels the save in
		// flight. While editing, it checks for unsaved edits. From any other state it leaves
		// the screen.
		when (stateSubject.value) {
			UserParentState.Close -> {
                // Removing from the CompositeDisposable disposes the update, so its success and
                // error handlers never run.
                archiveRequest?.let { lifecycleDisposables.remove(it) }

				if (isFromViewUser()) stateSubject.onNext(UserParentState.Save) else finishWithTransition()
			}
			is UserParentState.EditUserAdmin -> {
				// Both checks are needed: with an empty edit bus there is nothing to lose, and
				// otherwise equality with the baseline decides whether the edits differ.
				if (presenter.getEditUserBus().hasValue && currentUser != presenter.getEditUserBus().value) {
					createUnsavedChangesDialog().show()
				} else {
					if (isFromViewUser()) stateSubject.onNext(UserParentState.Save) else finishWithTransition()
				}
			}
			is UserParentState.EditUser -> {
				if (presenter.getEditUserBus().hasValue && currentUser != presenter.getEditUserBus().value) {
					createUnsavedChangesDialog().show()
				} else {
                    // Non-admin editing always returns to the profile, whichever screen launched
                    // this one.
                    stateSubject.onNext(UserParentState.Save)
				}
			}
			else -> {
				finishWithTransition()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_user)
        // Subscribed before the first emission below so the initial state is handled.
        lifecycleDisposables.addAll(subscribeStateChanges(), subscribeEditValidity())
		setupToolbar()
		// Only a fresh start emits Cancel to load; after recreation onRestoreInstanceState emits
		// the restored state instead.
		savedInstanceState ?: stateSubject.onNext(UserParentState.Cancel)
	}

	override fun onDestroy() {
		// Disposes the fetch, the update and the state and validity subscriptions so none touch
		// views after destruction.
		lifecycleDisposables.clear()
		super.onDestroy()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> onBackPressed()
			R.id.action_edit -> stateSubject.onNext(UserParentState.EditUser(true))
			R.id.action_manage -> createManageSheet().show(supportFragmentManager, "UserOverflow")
			R.id.action_save -> {
				// Save only asks for validation; the save itself begins when IS_VALID comes back
				// on this bus and subscribeEditValidity emits Close.
				presenter.getEditIsValidBus().post(ValidationState.VALIDATING)
				profileLayout.hideKeyboard()
				return@onOptionsItemSelected true
			}
		}
		return true
	}

	override fun onPause() {
		super.onPause()
		// Paired with onResume, which subscribes again.
		eventDisposables.clear()
	}

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		menu?.clear()
		when (stateSubject.value) {
			UserParentState.Save -> {
				// In the profile state managers get the manage menu, users viewing their own
				// editable profile get the edit menu, and others get no menu; the loading and
				// saving states also show no menu.
				if (canManageUser()) {
					menuInflater.inflate(R.menu.menu_user_manageable, menu)
				} else if (canEdit()) {
					menuInflater.inflate(R.menu.menu_user_editable, menu)
				}
			}
			is UserParentState.EditUserAdmin, is UserParentState.EditUser -> {
				menuInflater.inflate(R.menu.menu_user_save, menu)
			}
			else -> Unit
		}
		return super.onPrepareOptionsMenu(menu)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)
		if (savedInstanceState.containsKey("current_user")) {
			// The user is restored before the state is emitted so that a restored Save state finds
			// currentUser set in showProfileView.
			currentUser = gson.fromJson(savedInstanceState.getString("current_user"), User::class.java)
		}
		// The state is restored from its saved name. Emitting it re-renders the saved view,
		// including the loading state, which fetches again.
		stateSubject.onNext(when (savedInstanceState.getString("current_state")) {
			"save" -> UserParentState.Save
			"close" -> UserParentState.Close
			"edit_user" -> UserParentState.EditUser(true)
			"edit_user_admin" -> UserParentState.EditUserAdmin(true)
			else -> UserParentState.Cancel
		})
	}

	override fun onResume() {
		super.onResume()
		eventDisposables += subscribeGlobalEvents()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// The state is stored by name and the user as JSON because the bundle holds them as
		// strings. They are read back in onRestoreInstanceState.
		outState.putString("current_state", when (stateSubject.value) {
			UserParentState.Save -> "save"
			UserParentState.Close -> "close"
			is UserParentState.EditUser -> "edit_user"
			is UserParentState.EditUserAdmin -> "edit_user_admin"
			else -> "cancel"
		})
		// Nothing is written before the first fetch, so a restore from that point falls back to
		// loading.
		if (currentUser != null) {
			outState.putString("current_user", gson.toJson(currentUser))
		}
		super.onSaveInstanceState(outState)
	}

}
