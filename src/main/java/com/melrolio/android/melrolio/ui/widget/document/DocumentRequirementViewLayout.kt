/*
 * Shows one requirement button or a "signed on" line for a document, and shows error dialogs. The
 * presenter pushes view states through setViewState and errors through showError. Each goes into a
 * subject that is read on the main thread only while the view is attached, so presenter calls from
 * any thread render safely. The latest state held in the state subject is also what a button
 * click, onResume and onPause report back to the presenter. An error always hides the views before
 * its dialog opens.
 */
package com.melrolio.android.melrolio.ui.widget.document

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenter
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenterModule
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView as DocumentRequirementView
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView.RequirementsViewState as DocumentRequirementViewState
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView.RequirementsError as Error
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.instance
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class DocumentRequirementViewLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : MvpLayout<DocumentRequirementView, DocumentRequirementPresenter>(context, attributeSet, defStyle),
    DocumentRequirementView {
    /**
     * Both views come from the layout inflated in init, so they can only be used after
     * construction finishes.
     */
    private val requirementButton: Button by bindView(R.id.requirement_button)
    private val signedOnTextView: TextView by bindView(R.id.signed_on_text_view)

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Two separate formats, looked up lazily by tag, give the date and the time parts of the
     * signed-on text.
     */
    private val dateFormat: DateFormat by instance("DATE_FORMAT_DATE")
    private val timeFormat: DateFormat by instance("DATE_FORMAT_TIME")

    /**
     * Starts as HiddenState so the view stays blank until the presenter sends a state, and a new
     * subscriber on re-attach gets the latest state straight away.
     */
    private val requirementStateSubject = BehaviorSubject.createDefault<DocumentRequirementViewState>(DocumentRequirementViewState.HiddenState)
    /**
     * A PublishSubject does not replay, so an error sent while the view is detached never shows a
     * dialog.
     */
    private val errorEventSubject = PublishSubject.create<Error>()

    override val presenter: DocumentRequirementPresenter by instance()

    init {
        View.inflate(context, R.layout.view_layout_document_requirement, this)
    }

    /**
     * Set by bind; reading it before the first bind throws.
     */
    override lateinit var document: Document

    private fun showUnableToSignDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.document_unable_to_sign)
            .setMessage(R.string.general_error_cannot_take_autograde_test_message)
            .setPositiveButton(R.string.global_okay, DismissUnableToSignListener)
            .show()
    }

    private fun showNotPublishedDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.document_unable_to_sign)
            .setMessage(R.string.test_not_published_message)
            .setPositiveButton(R.string.global_okay, DismissNotPublishedListener)
            .show()
    }

    /**
     * timeRemaining is treated as seconds: 125 gives "02:05", and 6000 gives "100:00" because %02d
     * only pads. Locale.ENGLISH keeps the digits ASCII on every device. The button looks disabled,
     * but clicks still reach the presenter.
     */
    private fun showCountdown(timeRemaining: Long) {
        val secondsPerMinute = 60
        val minutes = timeRemaining / secondsPerMinute
        val seconds = timeRemaining % secondsPerMinute

        val timeString = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)

        requirementButton.text = timeString
        requirementButton.setBackgroundResource(R.drawable.requirement_background_button_disabled)
        requirementButton.visibility = View.VISIBLE
        signedOnTextView.visibility = View.GONE
    }

    private fun showCouldNotGetTimeDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.general_error_title)
            .setMessage(R.string.document_requirements_could_not_get_time_message)
            .setPositiveButton(R.string.global_okay, DismissCouldNotGetTimeListener)
            .show()
    }

    /**
     * handleErrorEvent has already pushed HiddenState, so this later IdleState wins and the sign
     * button comes back behind the dialog.
     */
    private fun showSigningFailedDialog() {
        requirementStateSubject.onNext(DocumentRequirementViewState.IdleState)
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.document_sign_txt_failed_title))
            .setMessage(R.string.document_sign_txt_failed_signing_document_try_again)
            .setPositiveButton(R.string.global_okay, DismissSigningFailedListener)
            .show()
    }

    private fun showTimerUpdateFailedDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.general_error_title)
            .setMessage(R.string.general_error_document_timer_update_failure_message)
            .setPositiveButton(R.string.global_okay, DismissTimerUpdateListener)
            .show()
    }

    /**
     * observeOn hands events from any thread to the main thread before any view or dialog is
     * touched.
     */
    private fun getErrorEventDisposable(): Disposable {
        return errorEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleErrorEvent)
    }

    private fun getRequirementStateDisposable(): Disposable {
        return requirementStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleRequirementState)
    }

    /**
     * HiddenState is pushed first so no stale button stays visible under a dialog. Only Expired
     * then restores a state; every other error leaves the views hidden until the presenter sends a
     * new state.
     */
    private fun handleErrorEvent(errorEvent: Error) {
        requirementStateSubject.onNext(DocumentRequirementViewState.HiddenState)
        when (errorEvent) {
            Error.ConnectionLost -> showCouldNotGetTimeDialog()
            Error.Timeout -> showTimerUpdateFailedDialog()
            Error.Unauthorized -> showUnableToSignDialog()
            Error.NotFound -> showNotPublishedDialog()
            Error.ServerFailure -> showTestNotFoundDialog()
            Error.UnknownError -> showTestFailedDialog()
            Error.Expired -> showSigningFailedDialog()
        }
    }

    /**
     * Each state sets both views' visibility, so the screen never mixes the button and the
     * signed-on text.
     */
    private fun handleRequirementState(documentRequirementViewState: DocumentRequirementViewState) {
        when (documentRequirementViewState) {
            is DocumentRequirementViewState.WasSignedState -> showSignedOn(documentRequirementViewState.lastSignedOn)
            is DocumentRequirementViewState.TimerState -> showCountdown(documentRequirementViewState.timeRemaining)
            DocumentRequirementViewState.ReadyState -> showTakeTestButton()
            DocumentRequirementViewState.LoadingState -> showContinueTestButton()
            DocumentRequirementViewState.IdleState -> showSignButton()
            DocumentRequirementViewState.HiddenState -> hideAllViews()
        }
    }

    private fun hideAllViews() {
        requirementButton.visibility = View.GONE
        signedOnTextView.visibility = View.GONE
    }

    private fun showTakeTestButton() {
        requirementButton.text = getString(R.string.document_requirement_button_take_test)
        requirementButton.setBackgroundResource(R.drawable.requirement_background_button)
        requirementButton.visibility = View.VISIBLE
        signedOnTextView.visibility = View.GONE
    }

    private fun showSignButton() {
        requirementButton.text = getString(R.string.document_requirement_button_sign)
        requirementButton.setBackgroundResource(R.drawable.requirement_background_button)
        requirementButton.visibility = View.VISIBLE
        signedOnTextView.visibility = View.GONE
    }

    private fun showContinueTestButton() {
        requirementButton.text = getString(R.string.test_root_peek_continue_test_button)
        requirementButton.setBackgroundResource(R.drawable.requirement_background_button)
        requirementButton.visibility = View.VISIBLE
        signedOnTextView.visibility = View.GONE
    }

    /**
     * The string resource takes the formatted date and time as its two arguments.
     */
    private fun showSignedOn(lastSignedOn: Date) {
        signedOnTextView.text = getString(R.string.document_info_signature_signed_on, dateFormat.format(lastSignedOn), timeFormat.format(lastSignedOn))
        requirementButton.visibility = View.GONE
        signedOnTextView.visibility = View.VISIBLE
    }

    private fun showTestFailedDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.general_error_test_failed_title)
            .setMessage(R.string.general_error_test_failed_message)
            .setPositiveButton(R.string.global_okay, DismissTestFailedListener)
            .show()
    }

    private fun showTestNotFoundDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.general_error_title)
            .setMessage(R.string.general_error_test_not_found_message)
            .setPositiveButton(R.string.global_okay, DismissTestNotFoundListener)
            .show()
    }

    /**
     * The presenter and its dependencies come from this module.
     */
    override val diModule: DI.Module get() = DocumentRequirementPresenterModule.getModule()

    override fun showError(error: Error) {
        errorEventSubject.onNext(error)
    }

    /**
     * The host must call this and onPause itself; the timer is only touched when the current state
     * is a countdown.
     */
    fun onResume() {
        if (requirementStateSubject.value is DocumentRequirementViewState.TimerState) {
            presenter.resumeTimer()
        }
    }

    fun onPause() {
        if (requirementStateSubject.value is DocumentRequirementViewState.TimerState) {
            presenter.pauseTimer()
        }
    }

    /**
     * The document is stored before the presenter is called, so it is already set when the
     * presenter runs. Each call replaces the click listener. The listener sends whatever state is
     * current at click time, not the state at bind time.
     */
    fun bind(document: Document) {
        this.document = document
        presenter.onActionClicked()
        presenter.reportState()
        requirementButton.setOnClickListener {
            // The elvis only matters if the subject holds no value.
            presenter.onViewStateChanged(requirementStateSubject.value ?: DocumentRequirementViewState.HiddenState)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing here replays the latest state at once, so a re-attached view redraws without
        // waiting for the presenter.
        disposables.addAll(getRequirementStateDisposable(), getErrorEventDisposable())
    }

    override fun onDetachedFromWindow() {
        // clear rather than dispose, because a disposed CompositeDisposable would drop the
        // subscriptions added on the next attach.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    override fun setViewState(documentRequirementViewState: DocumentRequirementViewState) {
        requirementStateSubject.onNext(documentRequirementViewState)
    }

    /**
     * Each dismiss listener is a stateless object holding no reference to this layout; each one
     * only closes its dialog.
     */
    private object DismissTestFailedListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissTestNotFoundListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissNotPublishedListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissUnableToSignListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissCouldNotGetTimeListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissSigningFailedListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissTimerUpdateListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
