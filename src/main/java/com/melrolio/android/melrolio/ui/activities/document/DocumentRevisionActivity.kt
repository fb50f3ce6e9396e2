/*
 * Shows one document revision and lets the user publish or archive it, now or on a picked date,
 * and change its required test. All edits go to a copy of the revision passed in. Every screen
 * change goes through stateSubject: clicks, dialog buttons, date picks and presenter results each
 * emit a ScreenState, which handleState draws on the main thread. Presenter results arrive as
 * TestViewAction values, and handleViewAction turns them into field updates or states. Saving
 * hands the edited copy to the presenter, and the outcome comes back the same way.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.presenter.DocumentRevisionPresenter
import com.melrolio.android.melrolio.document.presenter.documentRevisionPresenterModule
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.RevisionStatus
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionView
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionView.TestViewAction
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.instance
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * One revision of a document, opened from the revisions list with the revision as JSON in
 * "extra_document_revision". A draft can be published and a published revision archived, now or
 * on a date; saving patches the revision and returns REVISION_CHANGED_CODE, which makes the list
 * reload.
 */
class DocumentRevisionActivity : BaseMvpActivity<DocumentRevisionView, DocumentRevisionPresenter>(),
    DocumentRevisionView {

    override val presenter: DocumentRevisionPresenter by instance()
    private val gson: Gson by instance()

    private val progressContainer by bindView<View>(R.id.document_revision_progress_container)
    private val scrollContainer by bindView<View>(R.id.document_revision_scroll_container)
    private val nameText by bindView<TextView>(R.id.document_revision_name_text)
    private val statusText by bindView<TextView>(R.id.document_revision_status_text)
    private val revisionDateText by bindView<TextView>(R.id.document_revision_date_text)
    private val createdByText by bindView<TextView>(R.id.document_revision_created_by_text)
    private val publishContainer by bindView<View>(R.id.document_revision_publish_container)
    private val publishText by bindView<TextView>(R.id.document_revision_publish_text)
    private val archiveContainer by bindView<View>(R.id.document_revision_archive_container)
    private val archiveText by bindView<TextView>(R.id.document_revision_archive_text)
    private val signaturesDueText by bindView<TextView>(R.id.document_revision_signatures_due_text)
    private val testText by bindView<TextView>(R.id.document_revision_test_text)

    /**
     * Every date row uses the device locale's medium date style.
     */
    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    /**
     * Holds both subscriptions made in onCreate; onDestroy clears them so no handler runs after
     * the activity is destroyed.
     */
    private val disposables = CompositeDisposable()
    /**
     * Because it starts at INIT, the subscriber gets INIT at once and draws the fields. The menu
     * and back handling read its current value directly.
     */
    private val stateSubject = BehaviorSubject.createDefault(ScreenState.INIT)
    /**
     * Whatever thread the presenter calls onViewAction from, observeOn in onCreate moves the
     * handling onto the main thread.
     */
    private val viewActionSubject = PublishSubject.create<TestViewAction>()

    /**
     * The revision as received. It is never edited, so comparing it with revision tells whether
     * anything changed.
     */
    private lateinit var originalRevision: DocumentRevision
    /**
     * The working copy that every edit writes into and that save sends.
     */
    private lateinit var revision: DocumentRevision
    /** The date picked for a publish or archive that waits for its confirmation. */
    private var pickedDate: Date = Date()

    /**
     * Each dialog state shows a dialog, and its buttons or cancellation emit the next state,
     * usually EDIT. The stream drops a state equal to the previous one, so every dialog must move
     * on. Otherwise, tapping the same row again would show nothing.
     */
    enum class ScreenState {
        INIT,
        EDIT,
        ALERT_FAILED_INIT,
        ALERT_FAILED_SAVE,
        ALERT_CONFIRM_CANCEL,
        ALERT_DATE_IN_PAST,
        ALERT_DATE_BEFORE_PUBLISH,
        ALERT_CONFIRM_PUBLISH_NOW,
        ALERT_CONFIRM_PUBLISH_ON,
        ALERT_CONFIRM_ARCHIVE_NOW,
        ALERT_CONFIRM_ARCHIVE_ON,
        ALERT_CANNOT_ATTACH_AUTO_GRADE_TEST,
        TESTS,
        PROGRESS
    }

    override fun provideOverridingModule(): DI.Module = documentRevisionPresenterModule

    override fun onViewAction(action: TestViewAction) {
        viewActionSubject.onNext(action)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_revision)
        setSupportActionBar(findViewById<Toolbar>(R.id.document_revision_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        supportActionBar?.setTitle(R.string.document_revision_revision)

        // A missing extra throws here, because nothing on the screen can be shown without a
        // revision.
        originalRevision = gson.fromJson(intent.getStringExtra(EXTRA_DOCUMENT_REVISION)
            ?: throw Exception("Missing Argument: $EXTRA_DOCUMENT_REVISION"), DocumentRevision::class.java)
        // Both fields must be set before the subscriptions below, because the replayed INIT state
        // draws the fields from revision.
        revision = originalRevision.copy()

        // Subscribing before loadRevisionDetails means no presenter result is lost, since a
        // PublishSubject drops values sent before anyone subscribes.
        disposables.addAll(
            viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleViewAction),
            stateSubject.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(::handleState)
        )
        // Each row first offers to apply the change now; the dialog's neutral button offers to
        // pick a date instead.
        publishContainer.setOnClickListener { stateSubject.onNext(ScreenState.ALERT_CONFIRM_PUBLISH_NOW) }
        archiveContainer.setOnClickListener { stateSubject.onNext(ScreenState.ALERT_CONFIRM_ARCHIVE_NOW) }
        presenter.loadRevisionDetails(revision)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * The menu is prepared again after every state change, so the save action appears only in
     * EDIT. It is hidden during progress and dialogs.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        if (stateSubject.value == ScreenState.EDIT) menuInflater.inflate(R.menu.menu_save, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The close icon goes through onBackPressed, so unsaved edits still ask for
            // confirmation.
            android.R.id.home -> onBackPressed()
            R.id.action_save -> save()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * During PROGRESS, back is ignored, so the screen stays until the save result arrives. With
     * edits, back asks before discarding them; without edits, it closes.
     */
    override fun onBackPressed() {
        when (stateSubject.value) {
            ScreenState.PROGRESS -> Unit
            ScreenState.TESTS -> stateSubject.onNext(ScreenState.EDIT)
            else -> if (revision != originalRevision) stateSubject.onNext(ScreenState.ALERT_CONFIRM_CANCEL) else close()
        }
    }

    /**
     * Closing without a result leaves the revisions list as it is; only RefreshTest sets
     * REVISION_CHANGED_CODE first.
     */
    private fun close() {
        presenter.goBack()
        finish()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }

    /**
     * An unchanged revision is not sent. Otherwise the form hides behind the progress view until
     * the presenter answers with RefreshTest, which closes, or SubmitTest, which shows an alert
     * and then returns to editing.
     */
    private fun save() {
        if (revision == originalRevision) {
            close()
        } else {
            stateSubject.onNext(ScreenState.PROGRESS)
            presenter.confirmRevision(revision)
        }
    }

    private fun handleViewAction(action: TestViewAction) {
        when (action) {
            is TestViewAction.InitUserData -> createdByText.text = action.user.name.ifBlank { getString(R.string.document_general_none) }
            is TestViewAction.InitTestData -> showTest(action.test)
            is TestViewAction.UpdateTest -> {
                // An empty id means the test was removed, so the requirement is cleared to null
                // rather than stored as an empty id.
                revision.requiredTestForSignatureId = action.test.id.ifEmpty { null }
                showTest(action.test)
                stateSubject.onNext(ScreenState.EDIT)
            }
            TestViewAction.ReloadUser -> stateSubject.onNext(ScreenState.ALERT_FAILED_INIT)
            TestViewAction.CloseTest -> stateSubject.onNext(ScreenState.ALERT_CANNOT_ATTACH_AUTO_GRADE_TEST)
            TestViewAction.SubmitTest -> stateSubject.onNext(ScreenState.ALERT_FAILED_SAVE)
            TestViewAction.RefreshTest -> {
                // The result is set before close, so the revisions list receives the code and
                // reloads.
                setResult(REVISION_CHANGED_CODE)
                close()
            }
        }
    }

    private fun handleState(state: ScreenState) {
        invalidateOptionsMenu()
        when (state) {
            // INIT draws the fields once and moves straight on. The EDIT it emits is handled after
            // this call returns.
            ScreenState.INIT -> {
                showFields()
                stateSubject.onNext(ScreenState.EDIT)
            }
            ScreenState.EDIT -> {
                showFields()
                progressContainer.visibility = View.GONE
                scrollContainer.visibility = View.VISIBLE
            }
            ScreenState.PROGRESS -> {
                scrollContainer.visibility = View.GONE
                progressContainer.visibility = View.VISIBLE
            }
            ScreenState.TESTS -> Unit
            // Here OK leaves the screen instead of returning to editing.
            ScreenState.ALERT_FAILED_INIT -> alert(R.string.document_revision_failed_to_load_message) { close() }
            ScreenState.ALERT_FAILED_SAVE -> alert(R.string.general_error_save_message) { edit() }
            ScreenState.ALERT_DATE_IN_PAST -> alert(R.string.document_revision_date_in_past_message) { edit() }
            ScreenState.ALERT_DATE_BEFORE_PUBLISH -> alert(R.string.document_revision_date_before_publish_message) { edit() }
            ScreenState.ALERT_CANNOT_ATTACH_AUTO_GRADE_TEST -> alert(R.string.document_revision_cannot_attach_test_message) { edit() }
            ScreenState.ALERT_CONFIRM_CANCEL -> confirm(R.string.document_general_confirm_discard_dialog_title,
                R.string.document_general_confirm_discard_dialog_discard, null) { close() }
            // Confirming applies the change at the current moment. The neutral button opens the
            // date picker, whose pick leads to the matching ON state with pickedDate.
            ScreenState.ALERT_CONFIRM_PUBLISH_NOW -> confirm(R.string.document_revision_publish_now,
                R.string.document_revision_publish, ::pickPublishDate) { publish(Date()) }
            ScreenState.ALERT_CONFIRM_PUBLISH_ON -> confirm(R.string.document_revision_publish_on_title,
                R.string.document_revision_publish, null) { publish(pickedDate) }
            ScreenState.ALERT_CONFIRM_ARCHIVE_NOW -> confirm(R.string.document_revision_archive_now,
                R.string.document_general_archive, ::pickArchiveDate) { archive(Date()) }
            ScreenState.ALERT_CONFIRM_ARCHIVE_ON -> confirm(R.string.document_revision_archive_on_title,
                R.string.document_general_archive, null) { archive(pickedDate) }
        }
    }

    private fun edit() = stateSubject.onNext(ScreenState.EDIT)

    /**
     * It reads only revision, so calling it after each edit shows the new dates and status. The
     * rows on offer follow the status: after publishing now, the publish row hides and the archive
     * row appears.
     */
    private fun showFields() {
        nameText.text = revision.name
        statusText.text = getString(statusTitle(revision.status))
        revisionDateText.text = revision.revisionDate?.let(dateFormat::format) ?: getString(R.string.document_general_none)
        signaturesDueText.text = revision.signaturesDueOn?.let(dateFormat::format) ?: getString(R.string.document_general_none)
        publishContainer.visibility = if (revision.status == RevisionStatus.DRAFT) View.VISIBLE else View.GONE
        publishText.text = revision.publishOn?.let(dateFormat::format) ?: getString(R.string.document_revision_not_scheduled)
        archiveContainer.visibility = if (revision.status == RevisionStatus.PUBLICATION) View.VISIBLE else View.GONE
        archiveText.text = revision.archiveOn?.let(dateFormat::format) ?: getString(R.string.document_revision_not_scheduled)
    }

    private fun showTest(test: Test) {
        testText.text = test.name.ifBlank { getString(R.string.document_general_none) }
    }

    private fun statusTitle(status: RevisionStatus) = when (status) {
        RevisionStatus.DRAFT -> R.string.document_status_draft
        RevisionStatus.PUBLICATION -> R.string.document_status_published
        RevisionStatus.ARCHIVED -> R.string.document_status_archived
    }

    /**
     * The date is always stored, but the status changes only when the date is not in the future.
     * Publishing now passes a Date made a moment earlier, which is not after the new Date(), so
     * the status becomes PUBLICATION. A pick of tomorrow keeps the revision DRAFT, with publishOn
     * scheduled.
     */
    private fun publish(on: Date) {
        revision.publishOn = on
        if (!on.after(Date())) revision.status = RevisionStatus.PUBLICATION
        edit()
    }

    /**
     * Archiving follows the same rule: a date not after now archives at once, and a later date
     * only schedules archiveOn.
     */
    private fun archive(on: Date) {
        revision.archiveOn = on
        if (!on.after(Date())) revision.status = RevisionStatus.ARCHIVED
        edit()
    }

    /**
     * Today passes this check, because the picked date carries the current time of day, which is
     * never before midnight. Yesterday gives ALERT_DATE_IN_PAST.
     */
    private fun pickPublishDate() = pickDate { date ->
        if (date.before(startOfToday())) ScreenState.ALERT_DATE_IN_PAST else ScreenState.ALERT_CONFIRM_PUBLISH_ON
    }

    /**
     * A scheduled publishOn takes precedence over lastPublishedOn. With publishOn on the 10th, a
     * pick of the 5th gives ALERT_DATE_BEFORE_PUBLISH. When neither date is known, only the past
     * check applies.
     */
    private fun pickArchiveDate() = pickDate { date ->
        val publishedOn = revision.publishOn ?: revision.lastPublishedOn
        when {
            date.before(startOfToday()) -> ScreenState.ALERT_DATE_IN_PAST
            publishedOn != null && date.before(publishedOn) -> ScreenState.ALERT_DATE_BEFORE_PUBLISH
            else -> ScreenState.ALERT_CONFIRM_ARCHIVE_ON
        }
    }

    /**
     * Shows a date picker; the picked date leads to the state that [check] gives for it.
     */
    private fun pickDate(check: (Date) -> ScreenState) {
        val today = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            pickedDate = Calendar.getInstance().apply { set(year, month, day) }.time
            stateSubject.onNext(check(pickedDate))
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).apply {
            // Cancelling the picker returns to EDIT and leaves the confirm state, so that state
            // can be entered again.
            setOnCancelListener { edit() }
        }.show()
    }

    /**
     * Midnight of today in the device's time zone, which is the earliest date allowed.
     */
    private fun startOfToday(): Date = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * The dialog cannot be cancelled, so OK is the only way out; it runs then, which moves the
     * screen to its next state.
     */
    private fun alert(message: Int, then: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(R.string.general_error_title)
            .setMessage(message)
            .setPositiveButton(R.string.global_okay) { _, _ -> then() }
            .setCancelable(false)
            .show()
    }

    /**
     * A confirmation: the positive button runs [onConfirm]; the neutral one, when given, picks a
     * date instead; cancelling returns to editing.
     */
    private fun confirm(title: Int, positive: Int, onPickDate: (() -> Unit)?, onConfirm: () -> Unit) {
        AlertDialog.Builder(this).apply {
            setTitle(title)
            setPositiveButton(positive) { _, _ -> onConfirm() }
            setNegativeButton(R.string.global_cancel) { _, _ -> edit() }
            // The neutral button dismisses the dialog without cancelling it, so the state stays on
            // the confirm state until the picker emits the next one.
            onPickDate?.let { setNeutralButton(R.string.document_revision_choose_date) { _, _ -> it() } }
            // Cancelling with back or a tap outside also returns to EDIT, so the same confirm
            // state can be shown again later.
            setOnCancelListener { edit() }
        }.show()
    }

    companion object {
        const val EXTRA_DOCUMENT_REVISION = "extra_document_revision"
        /** The result DocumentRevisionsActivity reloads its list on. */
        const val REVISION_CHANGED_CODE = 150
    }
}
