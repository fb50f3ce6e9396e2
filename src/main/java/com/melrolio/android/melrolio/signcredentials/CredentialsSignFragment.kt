/*
 * Shows a full-screen dialog where the user confirms signing a document, either by accepting an
 * agreement text or by entering a password, and passes the confirmation to the presenter. The
 * presenter drives the view through dispatch. Each action goes into viewActionSubject, is handled
 * on the main thread, and is routed into one of two BehaviorSubjects: one holds the sign method
 * and the other holds the error state. Those subjects start at None and Retry, so the view first
 * shows a progress bar and no snackbar, and each later value redraws the layout. Subscriptions are
 * made in onViewCreated and cleared in onDestroyView, and the document and force flag come from
 * the arguments written by newInstance.
 */
package com.melrolio.android.melrolio.signcredentials

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.ui.mvp.PresenterDialogFragment
import com.melrolio.android.melrolio.login.presenter.SignAgreementModule
import com.melrolio.android.melrolio.login.presenter.LoginViewPresenter as SignAgreementPresenter
import com.melrolio.android.melrolio.ui.credentials.SigningView as SignAgreementView
import com.melrolio.android.melrolio.ui.credentials.SignMethod as SignAuth
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.displayKeyboard
import com.melrolio.android.melrolio.util.toggleGone
import com.toxicbakery.logging.Arbor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.fragment_credentials_sign.buttonLayout
import org.kodein.di.DI
import org.kodein.di.instance

class CredentialsSignFragment : PresenterDialogFragment<SignAgreementView, SignAgreementPresenter>(), SignAgreementView {

    /**
     * Error handler for subscribeCredentialsAuth, so an exception thrown while drawing a sign
     * method is logged instead of reaching RxJava's missing-error-handler path.
     */
    internal object CredentialsAuthErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Arbor.e(error, "Failed to update view")
        }
    }

    /**
     * Error handler for subscribeCredentialsError, with the same logging as the sign-method
     * handler.
     */
    internal object CredentialsErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Arbor.e(error, "Failed to update view")
        }
    }

    private val passwordContainer: View by bindView(R.id.credentials_sign_password_container)
    private val passwordEditText: EditText by bindView(R.id.credentials_sign_password)
    private val signButton: Button by bindView(R.id.credentials_sign_button_sign)
    private val cancelButton: Button by bindView(R.id.credentials_sign_button_cancel)
    private val signAgreementTextView: TextView by bindView(R.id.credentials_sign_agreement)
    private val progressBar: ProgressBar by bindView(R.id.credentials_progress_bar)
    /**
     * Holds the three subscriptions made in onViewCreated. clear() keeps the container usable, so
     * a recreated view can add new subscriptions to it.
     */
    private val disposables = CompositeDisposable()
    /**
     * A BehaviorSubject replays its last value to each new subscriber, so a recreated view redraws
     * the latest sign method. The default None draws the loading state.
     */
    private val credentialsAuthSubject: Subject<SignAuth> = BehaviorSubject.createDefault(SignAuth.None)
    /**
     * The default Retry means the first subscription shows no snackbar.
     */
    private val credentialsErrorSubject: Subject<SignAgreementView.Navigation> = BehaviorSubject.createDefault(SignAgreementView.Navigation.Retry)
    /**
     * Set by whichever show method draws a form. The sign button reads it, so a non-None sign
     * method must have been displayed before a click.
     */
    private lateinit var username: String
    /**
     * Shared by both snackbars. When either one is dismissed, Retry is dispatched, which resets
     * the error subject so the error that produced the snackbar is not replayed later.
     */
    private val snackbarCallback = object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
            dispatch(SignAgreementView.CredentialsAction.ChangeCredentialsError(SignAgreementView.Navigation.Retry))
        }
    }
    /**
     * Read once from the arguments, and false when there are no arguments or no such key. When
     * true, every non-None sign method shows the password form.
     */
    private val forceCredentials: Boolean by lazy { (arguments?.getBoolean(FORCE_CREDENTIALS_EXTRA, false) ?: false) }

    /**
     * Created with no default, so only dispatched actions reach onViewAction. As a
     * BehaviorSubject, it replays the latest action to a new subscription.
     */
    private val viewActionSubject: BehaviorSubject<SignAgreementView.CredentialsAction> = BehaviorSubject.create<SignAgreementView.CredentialsAction>()
    companion object {
        private const val DOCUMENT_NAME_EXTRA = "document_extra"
        private const val FORCE_CREDENTIALS_EXTRA = "force_credentials_extra"

        // The document is stored as JSON because a Bundle cannot hold it directly. The fragment
        // decodes it with its injected Gson in the document property.
        fun newInstance(gson: Gson, document: Document, forceCredentials: Boolean): CredentialsSignFragment {
            return CredentialsSignFragment().apply {
                arguments = Bundle().apply {
                    putString(DOCUMENT_NAME_EXTRA, gson.toJson(document))
                    putBoolean(FORCE_CREDENTIALS_EXTRA, forceCredentials)
                }
            }
        }
    }

    override val presenter: SignAgreementPresenter by instance()
    private val gson: Gson by instance()
    override val diModule: DI.Module
        get() = SignAgreementModule.getModule()
    /**
     * Decoded on first access, for example by buildSignTitle in onViewCreated. It throws if the
     * argument is absent, so the fragment must be created through newInstance.
     */
    override val document: Document by lazy {
        arguments?.getString(DOCUMENT_NAME_EXTRA)?.let { json -> gson.fromJson(json, Document::class.java) } ?: throw Exception("Missing required extra $DOCUMENT_NAME_EXTRA")
    }

    /**
     * Fills the default agreement string with the first and last name, in that order.
     */
    override fun formatName(firstName: String, lastName: String): String {
        return getString(R.string.document_signature_default_agreement, firstName, lastName)
    }

    /**
     * May be called from any thread; the action is handled later on the main thread by
     * subscribeViewActions.
     */
    override fun dispatch(viewAction: SignAgreementView.CredentialsAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen theme is applied here because the style must be set before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_credentials_sign, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setTitle(buildSignTitle())
        cancelButton.setOnClickListener {
            dismiss()
        }
        // If the password field is visible but empty, the click only focuses it and opens the
        // keyboard. Otherwise the click sends the username and the field's current text to the
        // presenter, together with forceCredentials. When the field is hidden, that text is
        // usually empty.
        signButton.setOnClickListener {
            if (passwordContainer.visibility == View.VISIBLE &&
                    readPasswordText().isEmpty()) {
                passwordEditText.requestFocus()
                passwordEditText.displayKeyboard()
            } else {
                presenter.onStateChanged(SignAgreementView.Credentials(username, readPasswordText()), forceCredentials)
            }
        }
        // Each subject emits its current value on subscription, so the layout is drawn from the
        // latest sign method and error state as soon as the view exists.
        disposables.addAll(subscribeCredentialsAuth(), subscribeCredentialsError(), subscribeViewActions())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops updates to views that are being destroyed, while leaving the subjects and their
        // last values in place for the next view.
        disposables.clear()
    }

    /**
     * Both snackbars attach snackbarCallback, so dismissing either one resets the error state to
     * Retry.
     */
    private fun buildSignFailedSnackbar(): Snackbar {
        return Snackbar.make(requireView(), R.string.document_sign_txt_failed_signing_document_try_again,
                Snackbar.LENGTH_LONG).apply {
            addCallback(snackbarCallback)
        }
    }

    private fun buildConnectionErrorSnackbar(): Snackbar {
        return Snackbar.make(requireView(), R.string.server_error_connection_message,
                Snackbar.LENGTH_LONG).apply {
            addCallback(snackbarCallback)
        }
    }

    private fun buildSignTitle(): String {
        return getString(R.string.document_sign_title_sign_document_name, document.name)
    }

    private fun subscribeViewActions(): Disposable =
            viewActionSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onViewAction)

    /**
     * Changes of sign method or error go to their subjects, whose subscribers redraw the view.
     * Dismiss closes the dialog, and any other action is ignored.
     */
    private fun onViewAction(viewAction: SignAgreementView.CredentialsAction) {
        if (viewAction is SignAgreementView.CredentialsAction.ChangeCredentialsAuth) {
            credentialsAuthSubject.onNext(viewAction.credentialsAuth)
        } else if (viewAction is SignAgreementView.CredentialsAction.ChangeCredentialsError) {
            credentialsErrorSubject.onNext(viewAction.credentialsError)
        } else if (viewAction == SignAgreementView.CredentialsAction.Dismiss) {
            dismiss()
        }
    }

    /**
     * Loading state: the keyboard is closed, the password field, agreement text and buttons are
     * hidden, and only the progress bar shows.
     */
    private fun showDefaultState() {
        hideKeyboard()
        passwordContainer.toggleGone(true)
        signAgreementTextView.toggleGone(true)
        progressBar.toggleGone(false)
        buttonLayout.toggleGone(true)
    }

    /**
     * When forceCredentials is set, this defers to the password form. Otherwise it shows the
     * agreement and buttons without a password field, so Sign submits an empty password.
     */
    private fun showAgreementForm(agreement: String, username: String) {
        if (forceCredentials) {
            showPasswordForm(agreement, username)
            return
        }
        this.username = username
        passwordContainer.toggleGone(true)
        signAgreementTextView.toggleGone(false)
        progressBar.toggleGone(true)
        buttonLayout.toggleGone(false)
        signAgreementTextView.text = agreement
    }

    /**
     * Shows the agreement, the password field and the buttons. The keyboard opens only when
     * credentials are forced and nothing has been typed yet.
     */
    private fun showPasswordForm(agreement: String, username: String) {
        this.username = username
        passwordContainer.toggleGone(false)
        signAgreementTextView.toggleGone(false)
        progressBar.toggleGone(true)
        buttonLayout.toggleGone(false)
        signAgreementTextView.text = agreement
        if (forceCredentials && readPasswordText().isEmpty()) {
            passwordEditText.requestFocus()
            passwordEditText.displayKeyboard()
        }
    }

    /**
     * Like showAgreementForm, but it also relabels the sign button with the accept text. No other
     * method here sets that label.
     */
    private fun showAcceptAgreement(agreement: String, username: String) {
        if (forceCredentials) {
            showPasswordForm(agreement, username)
            return
        }
        this.username = username
        passwordContainer.toggleGone(true)
        signAgreementTextView.toggleGone(false)
        progressBar.toggleGone(true)
        buttonLayout.toggleGone(false)
        signAgreementTextView.text = agreement
        signButton.text = getString(R.string.document_sign_agreement_accept_button)
    }

    /**
     * Closes the soft keyboard for whichever view in the activity has focus. It does nothing if
     * there is no activity or no focused view.
     */
    private fun hideKeyboard() {
        activity?.let {
            it.currentFocus?.let { view ->
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Maps each sign method to a layout: Sign shows the password form, SignBiometric the agreement
     * form, SignSSO the accept form, and None the loading state.
     */
    private fun displayCredentialsAuth(credentialsAuth: SignAuth) {
        when(credentialsAuth) {
            is SignAuth.Sign -> showPasswordForm(agreement = credentialsAuth.agreement, username = credentialsAuth.username)
            is SignAuth.SignBiometric -> showAgreementForm(agreement = credentialsAuth.agreement, username = credentialsAuth.username)
            is SignAuth.SignSSO -> showAcceptAgreement(agreement = credentialsAuth.agreement, username = credentialsAuth.username)
            SignAuth.None -> showDefaultState()
        }
    }

    /**
     * Cancel shows the signing-failed snackbar and returns focus to the password field, and Finish
     * shows the connection-error snackbar.
     */
    private fun displayCredentialsError(credentialsError: SignAgreementView.Navigation) {
        when(credentialsError) {
            SignAgreementView.Navigation.Cancel -> {
                buildSignFailedSnackbar().show()
                passwordEditText.requestFocus()
            }
            SignAgreementView.Navigation.Finish -> buildConnectionErrorSnackbar().show()
            SignAgreementView.Navigation.Retry -> {
                buildSignFailedSnackbar().dismiss()
                buildConnectionErrorSnackbar().dismiss()
            }
        }
    }

    /**
     * Redraws on the main thread for every sign-method value, starting with the replayed current
     * one.
     */
    private fun subscribeCredentialsAuth(): Disposable =
            credentialsAuthSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::displayCredentialsAuth, CredentialsAuthErrorLogger)

    /**
     * Redraws on the main thread for every error value, starting with the replayed current one.
     */
    private fun subscribeCredentialsError(): Disposable =
            credentialsErrorSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::displayCredentialsError, CredentialsErrorLogger)

    /**
     * Returns the current password text, which is an empty string when the field is blank.
     */
    private fun readPasswordText() = passwordEditText.text.toString()
}
