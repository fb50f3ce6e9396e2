/*
 * Edits a group's name. The group arrives as JSON in the extra_group extra. A working copy in
 * group follows every text change and is compared with a fresh parse of that extra to tell whether
 * saving or leaving needs any action. Saving hands the changed group to the presenter and shows a
 * progress view. The presenter answers through dispatch, whose events pass through a subject and
 * are handled on the main thread, either finishing with a result or restoring the form with an
 * error dialog. Every subscription sits in one CompositeDisposable that is released in onDestroy.
 */
package com.melrolio.android.melrolio.ui.activities.group

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.group.Group
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.presentation.browse.submission.SubmissionView as GroupManagementView
import com.melrolio.android.melrolio.presenter.group.GroupManagementModule
import com.melrolio.android.melrolio.presenter.group.GroupManagementPresenter
import com.melrolio.android.melrolio.rxtext.afterTextChangedObservable
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.isNotNullOrBlank
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance

class GroupManagementActivity : BaseMvpActivity<GroupManagementView, GroupManagementPresenter>(), GroupManagementView {

    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val groupNameEditText: EditText by bindView(R.id.group_name_edit_text)
    private val groupNameLayout: View by bindView(R.id.group_name_layout)
    private val progressContainer by bindView<View>(R.id.progress_container)
    private val linkedToTitle by bindView<TextView>(R.id.linked_to_title)
    private val linkedToValue by bindView<TextView>(R.id.linked_to_value)
    private val divider by bindView<View>(R.id.divider2)

    private val gson: Gson by instance()

    /**
     * Holds the text-change and view-event subscriptions, disposed together in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Working copy that the user edits; it stays an empty Group until populateGroup replaces it.
     */
    private var group = Group()

    /**
     * Events (View to Presenter)
     */
    private val viewEventSubject: Subject<GroupManagementView.ViewEvent> = PublishSubject.create()

    override val presenter: GroupManagementPresenter by instance()

    /**
     * Loads
     */

    private fun subscribeGroupNameUpdates(): Disposable = groupNameEditText
        .afterTextChangedObservable()
        .map { change -> change.text.toString() }
        .subscribe { setGroupName(it) }

    /**
     * Parses the extra again on every call, so the result is the launch state and serves as the
     * baseline for change checks; checkNotNull throws IllegalStateException with the given message
     * if the extra is absent.
     */
    private fun readCurrentGroup() = gson.fromJson(
        checkNotNull(intent.getStringExtra("extra_group"), { "Missing argument extra_group" }),
        Group::class.java
    )

    /**
     * Reads the same extra_group JSON but maps it to SearchCCMPObject, from which only
     * linkedJobTitle and linkedLocation are used here.
     */
    private fun readSearchObject() = gson.fromJson(
        checkNotNull(intent.getStringExtra("extra_group"), { "Missing argument extra_group" }),
        SearchCCMPObject::class.java
    )

    /**
     * View events
     */
    private fun subscribeViewEvents(): Disposable =
        viewEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { processViewEvent(it) }

    /**
     * Hands result code 10 to the caller before closing; this runs when the presenter dispatches
     * ConfirmSubmission.
     */
    private fun finishWithResult() {
        setResult(10)
        finish()
    }

    /**
     * Inner members
     */
    private fun setGroupName(name: String) {
        // Changes only the working copy; nothing is sent until the save action.
        group.name = name
    }

    /**
     * Process events
     */

    private fun processViewEvent(viewEvent: GroupManagementView.ViewEvent) {
        // ConfirmSubmission closes with a result, while CancelSubmission brings the form back and
        // shows the save error dialog.
        when (viewEvent) {
            GroupManagementView.ViewEvent.ConfirmSubmission -> finishWithResult()
            GroupManagementView.ViewEvent.CancelSubmission  -> showSaveError()
        }
    }

    private fun hideLinkedInfo() {
        linkedToTitle.visibility = View.GONE
        linkedToValue.visibility = View.GONE
        divider.visibility = View.GONE
    }

    /**
     * Actions
     */

    private fun saveIfChanged() {
        // If nothing changed, for example the name was typed and then restored, the screen closes
        // without calling the presenter or setting a result.
        if (group != readCurrentGroup()) {
            // The progress view replaces the form until a view event arrives; showSaveError
            // reverses this swap.
            progressContainer.visibility = View.VISIBLE
            groupNameLayout.visibility = View.GONE
            presenter.updateGroup(group)
        } else {
            finish()
        }
    }

    private fun showLinkedJobTitle() {
        linkedToTitle.text = getString(R.string.group_management_linked_job_title)
        linkedToValue.text = readSearchObject().linkedJobTitle
    }

    private fun showLinkedLocation() {
        linkedToTitle.text = getString(R.string.group_management_linked_location)
        linkedToValue.text = readSearchObject().linkedLocation
    }

    /**
     * Views
     */
    private fun populateGroup() {
        group = readCurrentGroup().copy()
        // The text is set before the watcher is subscribed two lines below, so this initial fill
        // does not pass through setGroupName.
        groupNameEditText.setText(group.name)
        showLinkedInfoIfNeeded()
        disposables.add(subscribeGroupNameUpdates())
    }

    private fun showLinkedInfoIfNeeded() {
        // A job title wins over a location when both are present; if neither is, the title, the
        // value and the divider are all hidden.
        when {
            readSearchObject().linkedJobTitle.isNotNullOrBlank() -> showLinkedJobTitle()
            readSearchObject().linkedLocation.isNotNullOrBlank() -> showLinkedLocation()
            else                                                 -> hideLinkedInfo()
        }
    }

    private fun showSaveError() {
        progressContainer.visibility = View.GONE
        groupNameLayout.visibility = View.VISIBLE
        createSaveErrorDialog().show()
    }

    /**
     * Dialogs
     */
    private fun createDiscardDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)

        with(builder) {
            setTitle(getString(R.string.general_discard_changes_title))
            setMessage(getString(R.string.general_discard_changes_message))
            // Calls the superclass back handling directly, which skips this class's change check
            // that would only reopen this dialog; this path also skips the custom exit animation.
            setPositiveButton(getString(R.string.general_discard_button)) { _, _ -> super@GroupManagementActivity.onBackPressed() }
            setNegativeButton(R.string.global_cancel) { dialog, _ -> dialog.dismiss() }
        }

        return builder.create()
    }

    private fun createSaveErrorDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)

        with(builder) {
            setTitle(getString(R.string.general_error_title))
            setMessage(getString(R.string.general_error_save_message))
            setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
        }

        return builder.create()
    }

    /**
     * Life cycle
     */

    override fun onBackPressed() {
        // Any unsaved difference from the launch state prompts the discard dialog instead of
        // leaving.
        if (group != readCurrentGroup()) {
            createDiscardDialog().show()
        } else { // Override the default transition animation
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_management)
        setSupportActionBar(toolbar)
        setTitle(getString(R.string.groups_general_info_management_title))
        populateGroup()
        // Presenter events are handled only once this subscription exists, because a
        // PublishSubject does not replay earlier events.
        disposables.add(subscribeViewEvents())

        // Analytics are sent only on first creation, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            presenter.sendAnalytics()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // menu_save supplies the action_save item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        disposables.dispose() // Release all listeners on activity destroy
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button goes through the same change check as the back button.
            android.R.id.home -> onBackPressed()
            R.id.action_save  -> saveIfChanged()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter injected above is resolved from this module.
     */
    override fun provideOverridingModule(): DI.Module = GroupManagementModule.getModule()

    /**
     * MVP view events
     */
    override fun dispatch(viewEvent: GroupManagementView.ViewEvent) = viewEventSubject.onNext(viewEvent)

}
