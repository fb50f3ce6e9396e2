/*
 * Collects a site key, username and password and submits them through the presenter to add a
 * content provider, closing with result 10 on success. A BehaviorSubject of ProviderStatus drives
 * the screen: every emitted state is rendered by handleViewStateChange, and emitting STATE_LOADING
 * is what starts the request. onCreate subscribes before pushing the fresh or restored state, and
 * onSaveInstanceState stores the current value under "extra_view_state". A failed request emits
 * STATE_ROOT and then one error state. All subscriptions live in one CompositeDisposable that is
 * disposed in onDestroy.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.contenthub.presenter.AddProviderPresenterModule
import com.melrolio.android.melrolio.contenthub.presenter.AddProviderPresenter as ContentHubAddProviderPresenter
import com.melrolio.android.melrolio.presentation.file.provider.ProviderNavigator
import com.melrolio.android.melrolio.presentation.file.provider.ProviderStatus as ViewState
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.hideKeyboard
import com.melrolio.android.melrolio.util.putEnum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance
import retrofit2.HttpException

class ContentHubAddProviderActivity : BaseMvpActivity<ProviderNavigator, ContentHubAddProviderPresenter>(), ProviderNavigator {
    private val siteKeyEditText: EditText by bindView(R.id.site_key_edit_text)
    private val usernameEditText: EditText by bindView(R.id.username_edit_text)
    private val passwordEditText: EditText by bindView(R.id.password_edit_text)
    private val errorTextView: TextView by bindView(R.id.error_text_view)
    private val nestedScrollView: View by bindView(R.id.nested_scroll_view)
    private val loadingView: View by bindView(R.id.loading)
    /**
     * Starts at STATE_ROOT, so the subject holds a value from construction and replays it to each
     * new subscriber.
     */
    private val viewStateSubject: BehaviorSubject<ViewState> = BehaviorSubject.createDefault(ViewState.STATE_ROOT)
    private val disposables: CompositeDisposable = CompositeDisposable()

    override val presenter: ContentHubAddProviderPresenter by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_hub_add_provider)

        setUpToolbar()

        disposables.add(subscribeViewState())
        if (savedInstanceState == null) {
            viewStateSubject.onNext(ViewState.STATE_ROOT)
        } else {
            // Restores the state written in onSaveInstanceState under the same key. A saved
            // STATE_LOADING goes through handleViewStateChange and calls submitProvider again,
            // sending a fresh request.
            viewStateSubject.onNext(savedInstanceState.getEnum("extra_view_state", ViewState.values()))
        }

        // The keyboard "done" action on the password field submits in the same way as the toolbar
        // action. Returning true marks the action as handled, and any other action is left to the
        // default handling.
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    viewStateSubject.onNext(ViewState.STATE_LOADING)
                    passwordEditText.hideKeyboard()
                    true
                }

                else -> {
                    false
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_content_hub_add_provider, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Disposing before super cancels an in-flight addProvider subscription, so its callbacks
        // cannot call finish or push states into the subject after destroy.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            R.id.action_done -> {
                // While a request is already in flight, a second tap does nothing. Otherwise it
                // would call submitProvider again and start a parallel request.
                when (viewStateSubject.value) {
                    ViewState.STATE_LOADING -> {
                    }
                    else -> viewStateSubject.onNext(ViewState.STATE_LOADING)
                }
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The fallback only matters if the subject's nullable value were absent. It keeps the
        // saved entry non-null.
        outState.putEnum("extra_view_state", viewStateSubject.value ?: ViewState.STATE_ROOT)

        super.onSaveInstanceState(outState)
    }

    override fun provideOverridingModule(): DI.Module {
        return AddProviderPresenterModule.getModule()
    }

    /**
     * Subscribe to the View State publisher
     */
    private fun subscribeViewState(): Disposable {
        return viewStateSubject
                .subscribe(::handleViewStateChange)
    }

    /**
     * Render events from the view state publisher.
     */
    private fun handleViewStateChange(viewState: ViewState) {
        when (viewState) {
            ViewState.STATE_ROOT -> showRootView()
            ViewState.STATE_LOADING -> submitProvider()
            ViewState.STATE_ERROR_CONFLICT -> showConflictDialog()
            ViewState.STATE_ERROR_CREDENTIALS -> showCredentialsError()
            ViewState.STATE_ERROR_GENERAL -> showServerErrorDialog()
        }
    }

    /**
     * Set up the toolbar
     */
    private fun setUpToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Submit the provider to the backend
     */
    private fun submitProvider() {
        // Hides the form and shows the spinner. A later STATE_ROOT emission from showRootView
        // reverses both.
        nestedScrollView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        disposables.add(presenter.addProvider(
                siteKeyEditText.text.toString(),
                usernameEditText.text.toString(),
                passwordEditText.text.toString()
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Result code 10 is returned to the caller on success, and finish then closes
                    // the screen.
                    setResult(10)
                    finish()
                }, {
                    // Returning to root first hides the spinner, shows the form again and clears
                    // the inline error. The error state then renders on top. Example: a 409 shows
                    // the form, then the conflict dialog.
                    viewStateSubject.onNext(ViewState.STATE_ROOT)
                    // getStatusCode reads the code from ResponseException or HttpException and
                    // falls back to 500 for any other throwable. So a network failure without an
                    // HTTP response lands in the else branch and shows the general error dialog.
                    when (getStatusCode(it)) {
                        400 -> {
                            viewStateSubject.onNext(ViewState.STATE_ERROR_CREDENTIALS)
                        }
                        409 -> {
                            viewStateSubject.onNext(ViewState.STATE_ERROR_CONFLICT)
                        }
                        else -> {
                            viewStateSubject.onNext(ViewState.STATE_ERROR_GENERAL)
                        }
                    }
                }))
    }

    /**
     * Get the http status code from the throwable, 500 if it carries none
     */
    private fun getStatusCode(throwable: Throwable): Int =
            when (throwable) {
                is ResponseException -> throwable.httpCode
                is HttpException -> throwable.code()
                else -> 500
            }

    /**
     * Show the root view
     */
    private fun showRootView() {
        // Also clears a credentials error left from an earlier attempt.
        errorTextView.visibility = View.GONE
        loadingView.visibility = View.GONE
        nestedScrollView.visibility = View.VISIBLE
    }

    /**
     * Show the dialog for the site conflict error
     */
    private fun showConflictDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.content_hub_add_provider_error_title))
        builder.setMessage(getString(R.string.content_hub_add_provider_error_conflict_message))
        // Dismissing only closes the dialog, and the subject stays at STATE_ERROR_CONFLICT. If the
        // activity is recreated, that state is saved and restored, so the dialog appears again.
        builder.setPositiveButton(R.string.global_okay, ConflictDialogClickListener)
        builder.show()
    }

    /**
     * Show the dialog for a general server error
     */
    private fun showServerErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.content_hub_add_provider_error_title))
        builder.setMessage(getString(R.string.server_error_connection_message))
        builder.setPositiveButton(R.string.global_okay, ServerErrorDialogClickListener)
        builder.show()
    }

    /**
     * Shows the credentials error
     */
    private fun showCredentialsError() {
        // Only the inline message changes. The form is already visible from the STATE_ROOT emitted
        // just before.
        errorTextView.visibility = View.VISIBLE
    }

    /**
     * A stateless singleton listener that holds no reference to the activity and simply closes the
     * dialog.
     */
    private object ConflictDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Same behaviour as the conflict listener, kept as a separate object for the server-error
     * dialog.
     */
    private object ServerErrorDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }
}
