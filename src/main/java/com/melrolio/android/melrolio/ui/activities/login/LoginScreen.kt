/*
 * Binds the login activity's views to a LoginViewModel. The constructor subscribes to the view
 * model's login state, error and event streams and to the three text fields, and keeps all five
 * subscriptions in one CompositeDisposable. It then prefills the form and routes button clicks
 * back to the view model. changeViewState sends each LoginState to a show method, which sets the
 * visibility of the same group of views and enables or disables the form. Views are looked up
 * lazily from the activity, and init already reads them, so the activity's layout must be set
 * before construction. dispose must be called to stop the subscriptions.
 */
package com.melrolio.android.melrolio.ui.activities.login

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.document.viewer.ProgressDialogFragment
import com.melrolio.android.melrolio.document.viewer.SiteAgreementDialogFragment
import com.melrolio.android.melrolio.ui.sitekeyinfo.SiteKeyInfoFragment
import com.melrolio.android.melrolio.managers.login.AuthBiometricsEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.ValidatingSiteKeyEvent
import com.melrolio.android.melrolio.rxtext.afterTextChangedObservable
import com.melrolio.android.melrolio.ui.activities.login.LoginError as ErrorState
import com.melrolio.android.melrolio.ui.activities.LockoutActivity
import com.melrolio.android.melrolio.ui.widget.biometrics.RegisterBiometricsLayout
import com.melrolio.android.melrolio.ui.widget.biometrics.RegistrationType
import com.toxicbakery.logging.Arbor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith

/**
 * A representation of the view layer of the [LoginActivity].
 *
 * Adapts the intents which affect the view within the UI to the [LoginActivity]'s operation.
 *
 */
class LoginScreen(
  parent: LoginActivity,
  private val binder: LoginViewModel,
  buildConfig: BuildConfig,
  private val siteKeyLocked: Boolean
) {
  private val activity = parent

  /**
   * Captures the helper function required to build out the build note property.
   *
   */
  private object buildLabelHelper {
    /**
     * Inside the initializer, buildType still refers to the receiver's property, because the local
     * being declared is not yet in scope. For example, flavor "qa" and buildType "debug" give " -
     * qa debug", while "prod" with "release" gives an empty note.
     */
    fun BuildConfig.buildNote(): String {
      val buildType = "$flavor $buildType"
      return if (buildType == "prod release") "" else " - $buildType"
    }
  }

  /**
   * Holds every subscription made in init; dispose clears them so no further view updates arrive.
   */
  private val disposables = CompositeDisposable()

  private var dialog: AlertDialog? = null
  /**
   * Set by showValidatingAuth so that the site-agreement, site-key-entry and enable-biometrics
   * states can dismiss the spinner dialog later.
   */
  private var progressDialog: ProgressDialogFragment? = null

  /**
   * Each view below is resolved by findViewById on first access and cached after that; see
   * findLazyView.
   */
  private val siteKeyContainer: TextInputLayout by findLazyView(R.id.login_site_key_container)
  private val usernameContainer: View by findLazyView(R.id.login_username_container)
  private val passwordContainer: View by findLazyView(R.id.login_password_container)
  private val siteKeyInfoButton: View by findLazyView(R.id.login_site_key_info_button)
  private val saveUsernameCheckbox: CheckBox by findLazyView(R.id.login_save_username_checkbox)
  private val loginButton: Button by findLazyView(R.id.login_button)
  private val progressBar: ProgressBar by findLazyView(R.id.login_progress)
  private val forgotPasswordButton: Button by findLazyView(R.id.login_forgot_password_button)
  private val editTextSiteKey: EditText by findLazyView(R.id.login_site_key_edit_text)
  private val usernameEditText: EditText by findLazyView(R.id.login_username_edit_text)
  private val passwordEditText: EditText by findLazyView(R.id.login_password_edit_text)
  private val errorTextView: TextView by findLazyView(R.id.login_error_text_view)
  private val usePasswordButton: Button by findLazyView(R.id.login_use_password_button)
  private val animationContainer: ViewGroup by findLazyView(R.id.login_animation_container)
  private val registerBiometricsLayout: RegisterBiometricsLayout
      by findLazyView(R.id.login_register_biometrics)
  private val mainContainer: View by findLazyView(R.id.login_main_container)

  init {
    Handler(parent.mainLooper)
        .post {
          // As soon as the animation layout is build animations will fire in
          // response to view visiblity changes. This is done in a subsequent
          // callback to prevent any animations from running when screen loads / configuration
          // changes.
          animationContainer.layoutTransition = LayoutTransition()
        }

    // All five streams are subscribed before the fields are prefilled. As a result, the setText
    // calls below already produce text-change events for the can-proceed and site-key-change
    // streams.
    disposables.addAll(
        observeLoginMayProceed(),
        observeErrorState(),
        observeLoginState(),
        observeLoginStateEvents(),
        observeSiteKeyChanges()
    )

    // Copies the view model's stored form values into the widgets. setTextIfChanged skips fields
    // that already hold the same text, so those produce no extra change event.
    with(binder.getFormData()) {
      editTextSiteKey.setTextIfChanged(siteKey)
      usernameEditText.setTextIfChanged(username)
      passwordEditText.setTextIfChanged(password)
      saveUsernameCheckbox.isChecked = saveUsername
    }

    loginButton.setOnClickListener {
      startLogin()
    }

    usePasswordButton.setOnClickListener {
      binder.onForgotPasswordTapped()
    }

    forgotPasswordButton.setOnClickListener {
      binder.onForgotPassword()
    }

    siteKeyInfoButton.setOnClickListener {
      showSiteKeyInfo()
    }

    // The hint gets a space and then the build note appended, so non-production builds show their
    // flavor and build type next to the site key label.
    siteKeyContainer.hint = "${siteKeyContainer.hint} ${with(buildLabelHelper) {
      buildConfig.buildNote()
    }}"
  }

  private fun observeLoginMayProceed(): Disposable {
    // combineLatest emits only after all four sources have emitted at least once. Until then the
    // button's enabled state is not touched; after that it is recomputed on every state or text
    // change.
    return Observable.combineLatest(
        binder.observeLoginState(),
        editTextSiteKey.afterTextChangedObservable(),
        usernameEditText.afterTextChangedObservable(),
        passwordEditText.afterTextChangedObservable(),
        CanProceedCombiner)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { loginMayProceed ->
          Arbor.d(if (loginMayProceed) "Login may proceed" else "Login may not proceed")
          // Other code also sets isEnabled (enableLoginAndHideError, showAttemptsExceeded). The
          // next emission of this stream overrides whatever they set.
          loginButton.isEnabled = loginMayProceed
        }
  }

  private fun observeErrorState(): Disposable {
    // The login-actions stream carries LoginError values, which updateErrorUI turns into error
    // text, dialogs or state changes.
    return binder.observeLoginActions()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { updateErrorUI(it) }
  }

  private fun observeLoginState(): Disposable {
    return binder.observeLoginState()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { changeViewState(it) }
  }

  private fun observeLoginStateEvents(): Disposable {
    return binder.observeLoginStateEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { event ->
          when (event) {
            // Only the two UseSSO events react. The when has no other branches, so all other
            // events are ignored. The client id string is opened as a URL.
            AuthBiometricsEvent.UseSSO, ValidatingSiteKeyEvent.UseSSO -> {
              Arbor.d("SSO URL - ${binder.getClientId()}")
              openUrl(binder.getClientId())
            }
          }
        }
  }

  /**
   * Clears the username when the site key is changed and restores the cached username when the
   * cached site key is entered again.
   *
   */
  private fun observeSiteKeyChanges(): Disposable {
    // Zipping the stream with itself skipped by one pairs each event with the next one, giving
    // (previous, current). For example, typing "ab" then "abc" yields the pair ("ab", "abc"). The
    // predicate drops pairs whose previous text is empty. Unlike the other subscriptions, this one
    // has no observeOn, so it runs on the thread that emits the text events.
    return editTextSiteKey.afterTextChangedObservable()
        .zipWith(
            editTextSiteKey.afterTextChangedObservable()
                .skip(1)
        )
        .filter(NonEmptyTextPredicate)
        .subscribe {
          // The cached site key is re-read from the view model on every event. If the user edits
          // "ab" to "abc" and back to "ab", the username is cleared on the first change and
          // restored on the second.
          if (it.second.text.toString() == binder.getFormData().siteKey)
          // Cancel clearing username and reset from cache if the site key
          // restored.
            usernameEditText.setTextIfChanged(binder.getFormData().username)
          else {
            // The view model is told before the username is cleared. The clear is unconditional,
            // so it fires a text event even if the field is already empty.
            binder.onSecondaryAction()
            usernameEditText.setText("")
          }
        }
  }

  /**
   * Hides every input and button and shows only the progress bar while biometric authentication
   * runs. The form is disabled first, which also hides the keyboard.
   */
  private fun showAuthBiometrics() {
    dismissActionBar()
    setFormEnabled(false)

    siteKeyContainer.setVisibilityIfChanged(View.GONE)
    siteKeyInfoButton.setVisibilityIfChanged(View.GONE)
    usernameContainer.setVisibilityIfChanged(View.GONE)
    passwordContainer.setVisibilityIfChanged(View.GONE)
    saveUsernameCheckbox.setVisibilityIfChanged(View.GONE)
    registerBiometricsLayout.setVisibilityIfChanged(View.GONE)
    loginButton.setVisibilityIfChanged(View.GONE)
    usePasswordButton.setVisibilityIfChanged(View.GONE)
    forgotPasswordButton.setVisibilityIfChanged(View.GONE)
    progressBar.setVisibilityIfChanged(View.VISIBLE)
    mainContainer.setVisibilityIfChanged(View.VISIBLE)
  }

  private fun showEnableBiometrics() {
    // This state dismisses any spinner dialog left by ValidatingAuth before showing the biometrics
    // registration layout.
    progressDialog?.dismiss()
    dismissActionBar()
    setFormEnabled(false)

    siteKeyContainer.setVisibilityIfChanged(View.GONE)
    siteKeyInfoButton.setVisibilityIfChanged(View.GONE)
    usernameContainer.setVisibilityIfChanged(View.GONE)
    passwordContainer.setVisibilityIfChanged(View.GONE)
    saveUsernameCheckbox.setVisibilityIfChanged(View.GONE)
    registerBiometricsLayout.setVisibilityIfChanged(View.VISIBLE)
    loginButton.setVisibilityIfChanged(View.GONE)
    usePasswordButton.setVisibilityIfChanged(View.GONE)
    forgotPasswordButton.setVisibilityIfChanged(View.GONE)
    progressBar.setVisibilityIfChanged(View.GONE)
    mainContainer.setVisibilityIfChanged(View.VISIBLE)

    val form = binder.getFormData()

    // If biometricSignIn is set, the type is Sign. Otherwise an agreement exactly equal to ""
    // gives AuthAndSign, and any other value gives Auth. A whitespace-only agreement therefore
    // counts as Auth here, although showDisplaySiteAgreement treats it as blank.
    registerBiometricsLayout.setRegistrationType(
        if (form.biometricSignIn)
          RegistrationType.Sign
        else
          if (form.siteAgreement == "")
            RegistrationType.AuthAndSign
          else
            RegistrationType.Auth)
  }

  private fun showCredentialsEntry() {
    dismissActionBar()
    setFormEnabled(true)

    siteKeyContainer.setVisibilityIfChanged(View.VISIBLE)
    siteKeyInfoButton.setVisibilityIfChanged(View.VISIBLE)
    usernameContainer.setVisibilityIfChanged(View.VISIBLE)
    passwordContainer.setVisibilityIfChanged(View.VISIBLE)
    saveUsernameCheckbox.setVisibilityIfChanged(View.VISIBLE)
    usePasswordButton.setVisibilityIfChanged(View.GONE)
    forgotPasswordButton.setVisibilityIfChanged(View.VISIBLE)
    loginButton.setVisibilityIfChanged(View.VISIBLE)
    // The same button reads "next" in site-key entry, so its label is reset in each state that
    // shows it.
    loginButton.setText(R.string.login_btn_login)
    progressBar.setVisibilityIfChanged(View.GONE)
    mainContainer.setVisibilityIfChanged(View.VISIBLE)
    registerBiometricsLayout.setVisibilityIfChanged(View.GONE)

    // Moves focus to the username and opens the keyboard only when some other view, such as the
    // site key field, holds focus. If nothing is focused, or username or password is already
    // focused, focus is left alone.
    val currentFocus = activity.currentFocus
    if (currentFocus != null && currentFocus != usernameEditText && currentFocus != passwordEditText) {
      usernameEditText.requestFocus()
      (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
          .showSoftInput(usernameEditText, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  private fun showSiteKeyEntry() {
    progressDialog?.dismiss()
    dismissActionBar()
    // The site-key field itself stays disabled when siteKeyLocked is true; see setFormEnabled.
    setFormEnabled(true)

    siteKeyContainer.setVisibilityIfChanged(View.VISIBLE)
    siteKeyInfoButton.setVisibilityIfChanged(View.VISIBLE)
    usernameContainer.setVisibilityIfChanged(View.GONE)
    passwordContainer.setVisibilityIfChanged(View.GONE)
    saveUsernameCheckbox.setVisibilityIfChanged(View.GONE)
    usePasswordButton.setVisibilityIfChanged(View.GONE)
    loginButton.setVisibilityIfChanged(View.VISIBLE)
    loginButton.setText(R.string.login_btn_next)
    forgotPasswordButton.setVisibilityIfChanged(View.GONE)
    progressBar.setVisibilityIfChanged(View.GONE)
    mainContainer.setVisibilityIfChanged(View.VISIBLE)
    registerBiometricsLayout.setVisibilityIfChanged(View.GONE)
  }

  /**
   * Used for Init and, through changeViewState, for both refresh-token and lockout validation. It
   * shows only the progress bar.
   */
  private fun showInit() {
    dismissActionBar()
    setFormEnabled(false)

    siteKeyContainer.setVisibilityIfChanged(View.GONE)
    usernameContainer.setVisibilityIfChanged(View.GONE)
    passwordContainer.setVisibilityIfChanged(View.GONE)
    siteKeyInfoButton.setVisibilityIfChanged(View.GONE)
    saveUsernameCheckbox.setVisibilityIfChanged(View.GONE)
    usePasswordButton.setVisibilityIfChanged(View.GONE)
    loginButton.setVisibilityIfChanged(View.GONE)
    forgotPasswordButton.setVisibilityIfChanged(View.GONE)
    progressBar.setVisibilityIfChanged(View.VISIBLE)
    mainContainer.setVisibilityIfChanged(View.VISIBLE)
    registerBiometricsLayout.setVisibilityIfChanged(View.GONE)
  }

  private fun launchLockoutScreen() {
    // NEW_TASK together with CLEAR_TASK removes the current task, including the login activity, so
    // Back cannot return to the login form.
    activity.startActivity(
        Intent(activity, LockoutActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
  }

  private fun showDisplaySiteAgreement() {
    progressDialog?.dismiss()

    // With a blank agreement, login proceeds straight away. Otherwise a new dialog is shown, where
    // rejecting calls onSiteAgreementRejected and accepting calls startLogin.
    if (binder.getFormData().siteAgreement.isBlank()) {
      startLogin()
    } else {
      SiteAgreementDialogFragment()
          .also {
            it.showAgreement(binder.getFormData().siteAgreement,
                { binder.onSiteAgreementRejected() },
                { startLogin() })
          }
          .also {
            it.show(activity.supportFragmentManager, "SiteAgreementDialogFragment")
          }
    }
  }

  private fun showValidatingAuth() {
    // Replaces the stored reference, so only the most recently shown spinner can be dismissed by
    // later states.
    progressDialog = ProgressDialogFragment()

    // Not cancelable, so Back and outside taps cannot close the spinner while authentication is
    // validated.
    progressDialog?.isCancelable = false
    progressDialog?.show(activity.supportFragmentManager, "ProgressDialogFragment")
  }

  private fun showValidatingSiteKey() {
    dismissActionBar()
    setFormEnabled(false)

    // The entered site key stays visible but disabled while it is checked, with the spinner in
    // place of the button.
    siteKeyContainer.setVisibilityIfChanged(View.VISIBLE)
    siteKeyInfoButton.setVisibilityIfChanged(View.VISIBLE)
    usernameContainer.setVisibilityIfChanged(View.GONE)
    passwordContainer.setVisibilityIfChanged(View.GONE)
    saveUsernameCheckbox.setVisibilityIfChanged(View.GONE)
    usePasswordButton.setVisibilityIfChanged(View.GONE)
    loginButton.setVisibilityIfChanged(View.GONE)
    forgotPasswordButton.setVisibilityIfChanged(View.GONE)
    progressBar.setVisibilityIfChanged(View.VISIBLE)
    mainContainer.setVisibilityIfChanged(View.VISIBLE)
    registerBiometricsLayout.setVisibilityIfChanged(View.GONE)
  }

  private fun dismissActionBar() {
    // Safe-call: nothing happens if the activity has no support action bar.
    activity.supportActionBar?.hide()
  }

  private fun showSiteKeyInfo() {
    SiteKeyInfoFragment()
        .show(activity.supportFragmentManager, "SiteKeyInfo")
  }

  /**
   * Only used for ErrorNotFound. It re-enables the button without changing the view state.
   */
  private fun enableLoginAndHideError() {
    loginButton.isEnabled = true
    errorTextView.setVisibilityIfChanged(View.GONE)
  }

  private fun showErrorDialog(@StringRes title: Int, @StringRes message: Int) {
    val builder = AlertDialog.Builder(activity)
    builder.setTitle(title)
    builder.setMessage(message)
    // The OK button closes the dialog through DismissDialogListener. The dialog is not kept in the
    // dialog field.
    builder.setPositiveButton(R.string.global_okay, DismissDialogListener)
    builder.show()
  }

  private fun showErrorText(@StringRes textResource: Int) {
    errorTextView.setVisibilityIfChanged(View.VISIBLE)
    errorTextView.setText(textResource)
  }

  private fun showAttemptsExceeded(timeRemaining: Int) {

    // The button is disabled only until the can-proceed stream emits again, since that stream sets
    // isEnabled on every emission.
    loginButton.isEnabled = false
    errorTextView.visibility = View.VISIBLE

    // timeRemaining both chooses the plural form and fills the format argument. For example, 1
    // selects the "one" form and 5 the "other" form in English.
    errorTextView.text =
        activity
            .resources
            .getQuantityString(R.plurals.login_error_exceeded_login_attempts,
                timeRemaining, timeRemaining)
  }

  private fun showErrorMessage(message: String) {
    errorTextView.setVisibilityIfChanged(View.VISIBLE)
    errorTextView.text = message
  }

  /**
   * Writes only when the text differs. This avoids a redundant text-change event and keeps the
   * cursor when the value is already present.
   */
  private fun TextView.setTextIfChanged(text: String) {
    if (this.text.toString() != text) {
      this.text = text
    }
  }

  private fun openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // resolveActivity returns null when no installed app handles the URL, and then nothing is
    // started.
    with(intent.resolveActivity(activity.packageManager)) {
      if (this != null)
        activity.startActivity(intent)
    }
  }

  private fun startLogin() {
    // Hides the button and disables the form before calling onSubmit, so a second tap cannot
    // submit again while the request runs.
    loginButton.setVisibilityIfChanged(View.GONE)
    dismissActionBar()
    setFormEnabled(false)
    progressBar.setVisibilityIfChanged(View.VISIBLE)
    binder.onSubmit()
  }

  private fun updateErrorUI(error: ErrorState) {
    when (error) {
      // ErrorNetwork returns to credentials entry and shows the invalid-credentials text. The
      // branches below that do not call changeViewState leave the current layout, including a
      // visible progress bar, as it is.
      ErrorState.ErrorNetwork -> {
        changeViewState(LoginState.EnterCredentials)
        showErrorText(R.string.login_error_invalid_credentials)
      }
      ErrorState.ErrorNotFound -> {
        enableLoginAndHideError()
      }
      ErrorState.ErrorSsl -> {
        showErrorText(R.string.global_error_txt_failed_to_reach_server)
      }
      is ErrorState.ErrorServerGeneric -> {
        showErrorMessage(error.serverDescription)
      }
      ErrorState.ErrorSessionExpired -> {
        showErrorDialog(R.string.global_error_title, R.string.login_error_archived_user)
      }
      ErrorState.ErrorSiteKeyMissing -> {
        showErrorDialog(R.string.global_error_title, R.string.login_error_password_expired)
      }
      ErrorState.ErrorTimeout -> {
        showErrorDialog(R.string.global_error_title, R.string.login_error_mobile_disabled_site)
      }
      ErrorState.ErrorUnauthorized -> {
        // An unauthorized result drops back to site-key entry and clears both username and
        // password. The button and progress bar are then set explicitly.
        changeViewState(LoginState.EnterSiteKey)
        showErrorText(R.string.login_error_invalid_site_key)
        usernameEditText.setText("")
        passwordEditText.setText("")
        progressBar.setVisibilityIfChanged(View.GONE)
        loginButton.setVisibilityIfChanged(View.VISIBLE)
      }
      ErrorState.ErrorUnknown -> {
        showErrorText(R.string.global_error_txt_generic_something_went_wrong)
      }
      is ErrorState.ErrorLoginAttemptsExceeded -> {
        // The other branches use fixed resources, while the two parameterized errors take their
        // text or count from the error object.
        showAttemptsExceeded(timeRemaining = error.timeRemaining)
      }
    }
  }

  /**
   * Assigns visibility only on an actual change, so repeated state renders do not rewrite views
   * that are already in place.
   */
  private fun View.setVisibilityIfChanged(visibility: Int) {
    if (this.visibility != visibility)
      this.visibility = visibility
  }

  /**
   * lazy is synchronized by default and calls findViewById once, on first access. The layout must
   * already be set at that point.
   */
  private fun <T : View> findLazyView(id: Int): Lazy<T> = lazy { activity.findViewById<T>(id) }

  /**
   * Run the UI changes required to satisfy the login state.
   *
   */
  private fun changeViewState(loginState: LoginState) =
      when (loginState) {
        // Because the when is the expression body, it must cover every LoginState. A new state
        // will not compile until it is mapped here.
        LoginState.ApplicationLocked -> launchLockoutScreen()
        LoginState.EnterCredentials -> showCredentialsEntry()
        LoginState.EnterSiteKey -> showSiteKeyEntry()
        LoginState.DisplaySiteAgreement -> showDisplaySiteAgreement()
        LoginState.Init -> showInit()
        LoginState.ValidatingRefreshToken, LoginState.ValidatingLockout -> {
          showInit()
        }
        LoginState.ValidatingAuth0 -> showValidatingAuth()
        LoginState.ValidatingSiteKey -> showValidatingSiteKey()
        // Authenticated changes no views here.
        LoginState.Authenticated -> {/*Do nothing*/
        }
        LoginState.AuthBiometrics -> {
          showAuthBiometrics()
        }
        LoginState.EnableBiometrics -> {
          showEnableBiometrics()
        }
      }

  /**
   * Hide the soft keyboard.
   *
   */
  private fun hideKeyboard() {
    // Uses the focused view's window token; with no focused view, the keyboard is left as is.
    activity.currentFocus?.let {
      val imm = activity
          .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
  }

  private fun setFormEnabled(enabled: Boolean) {
    // While siteKeyLocked is true, the site key container stays disabled even when the rest of the
    // form is enabled.
    siteKeyContainer.isEnabled = enabled && !siteKeyLocked
    usernameContainer.isEnabled = enabled
    passwordContainer.isEnabled = enabled
    saveUsernameCheckbox.isEnabled = enabled

    if (!enabled) {
      // The keyboard is hidden before focus is cleared, because hideKeyboard needs a focused view
      // to get a window token.
      hideKeyboard()
      editTextSiteKey.clearFocus()
      usernameContainer.clearFocus()
      passwordContainer.clearFocus()
    }
  }

  /**
   * Returns the view model's form data with the four editable fields replaced by the widgets'
   * current values. All other fields, such as siteAgreement and biometricSignIn, pass through
   * unchanged.
   */
  val formData: LoginFormData get() {
    return with(binder.getFormData()) {
      copy(
          siteKey = editTextSiteKey.text.toString(),
          username = usernameEditText.text.toString(),
          password = passwordEditText.text.toString(),
          saveUsername = saveUsernameCheckbox.isChecked
      )
    }
  }

  fun dispose() {
    dialog?.dismiss()
    // clear disposes every subscription made in init but leaves the composite usable.
    disposables.clear()
  }
}
