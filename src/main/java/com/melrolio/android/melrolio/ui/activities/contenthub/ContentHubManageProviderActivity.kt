/*
 * Shows one storage provider's account name and email-alert switch, and saves the switch's value
 * through the presenter. The provider arrives as a JSON string extra, decoded with Gson on each
 * read. A BehaviorSubject of view state drives the screen: ROOT hides the spinner, LOADING starts
 * the save, and ERROR shows a dialog whose dismissal returns to ROOT. The current state is written
 * to the saved bundle and pushed again in onCreate, so a recreated screen restarts a pending save
 * or reopens the error dialog. All subscriptions go into one CompositeDisposable that is disposed
 * in onDestroy.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.presentation.file.provider.ProviderPhaseView as ContentHubManageProviderView
import com.melrolio.android.melrolio.contenthub.presenter.ManageProviderPresenter as ContentHubManageProviderPresenter
import com.melrolio.android.melrolio.contenthub.presenter.ManageProviderPresenterModule
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class ContentHubManageProviderActivity :
    BaseMvpActivity<ContentHubManageProviderView, ContentHubManageProviderPresenter>(), ContentHubManageProviderView {
    override val presenter: ContentHubManageProviderPresenter by instance()

    private val loadingView by bindView<ProgressBar>(R.id.loading)
    private val accountNameView by bindView<TextView>(R.id.account_name_value)
    private val emailSwitch by bindView<SwitchCompat>(R.id.email_switch)
    private val emailAlertsLayout by bindView<View>(R.id.email_alerts_layout)
    private val gson: Gson by instance()

    /**
     * Each access parses the extra again and returns a new object, so changes made to a returned
     * provider are not kept. A missing extra throws.
     */
    private val storageProvider: StorageProvider
        get() {
            return gson.fromJson(
                intent.getStringExtra(STORAGE_PROVIDER_EXTRA) ?: throw Exception("Missing extra: $STORAGE_PROVIDER_EXTRA"),
                StorageProvider::class.java
            )
        }

    private val disposables = CompositeDisposable()

    /**
     * Starts at ROOT, so the value is set from the start and a new subscriber receives the current
     * state at once.
     */
    private val viewStateSubject: BehaviorSubject<ContentHubManageProviderView.ViewState> =
        BehaviorSubject.createDefault(ContentHubManageProviderView.ViewState.ROOT)

    /**
     * Holds no state and only dismisses the dialog, which lets the dismiss listener reset the
     * state to ROOT.
     */
    private object CloseDialogListener :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    companion object {
        const val STORAGE_PROVIDER_EXTRA = "storage_provider_extra"
        const val VIEW_STATE_EXTRA = "view_state_extra"
        /**
         * This result code is passed to setResult after a successful save. A caller must compare
         * against this value, not Activity.RESULT_OK.
         */
        const val RESULT_OK = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_hub_manage_provider)

        setupToolbar()

        accountNameView.text = storageProvider.identityProviderAccountName

        setupEmailAlerts()

        // The subscription is made before the initial state is pushed, so the handler runs for it.
        // Subscribing first delivers the default ROOT, then the pushed or restored state.
        disposables.add(subscribeToViewState())

        if (savedInstanceState == null) {
            viewStateSubject.onNext(ContentHubManageProviderView.ViewState.ROOT)
        } else {
            // Restoring LOADING calls saveChanges again, and restoring ERROR reopens the dialog.
            viewStateSubject.onNext(savedInstanceState.getEnum(VIEW_STATE_EXTRA, ContentHubManageProviderView.ViewState.values()))
        }
    }

    private fun subscribeToViewState() =
        viewStateSubject.subscribe(::handleViewStateChange)

    private fun showErrorDialog() {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(R.string.general_error_title)
            setMessage(R.string.general_error_unexpected_message)
            setPositiveButton(R.string.global_okay, CloseDialogListener)
            setOnDismissListener {
                viewStateSubject.onNext(ContentHubManageProviderView.ViewState.ROOT)
            }
        }
        builder.show()
    }

    private fun saveChanges() {
        loadingView.visibility = View.VISIBLE

        // A null account id is sent as an empty string, and the call is still made.
        val accountId = storageProvider.identityProviderAccountId ?: ""

        // The presenter's result is handled on the main thread. On success the screen closes with
        // RESULT_OK. On failure the state moves to ERROR, which shows the dialog. The spinner
        // stays visible until a later ROOT hides it.
        disposables.add(
            presenter.setProviderEnabled(accountId, emailSwitch.isChecked)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        setResult(RESULT_OK)
                        finish()
                        overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
                    },
                    {
                        viewStateSubject.onNext(ContentHubManageProviderView.ViewState.ERROR)
                    }
                )
        )
    }

    private fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    /**
     * Every emission triggers a side effect, so emitting LOADING twice would start two saves. The
     * save menu item checks for this before emitting.
     */
    private fun handleViewStateChange(viewState: ContentHubManageProviderView.ViewState) {
        when (viewState) {
            ContentHubManageProviderView.ViewState.ROOT -> hideLoading()
            ContentHubManageProviderView.ViewState.LOADING -> saveChanges()
            ContentHubManageProviderView.ViewState.ERROR -> showErrorDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // Save taps are ignored while a save is in progress.
            R.id.action_save -> if (viewStateSubject.value != ContentHubManageProviderView.ViewState.LOADING) {
                viewStateSubject.onNext(ContentHubManageProviderView.ViewState.LOADING)
            }
        }

        // Super is still called, whichever item was handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_content_hub_manage_provider, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Falls back to ROOT if the subject holds no value.
        outState.putEnum(VIEW_STATE_EXTRA, viewStateSubject.value ?: ContentHubManageProviderView.ViewState.ROOT)
        super.onSaveInstanceState(outState)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            title = storageProvider.identityProviderAccountName
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupEmailAlerts() {
        emailSwitch.isChecked = storageProvider.isSubscribedToEmailNotification
        // Tapping anywhere in the row flips the switch. The new value is only sent when the user
        // saves.
        emailAlertsLayout.setOnClickListener { emailSwitch.toggle() }
    }

    override fun provideOverridingModule(): DI.Module = ManageProviderPresenterModule.getModule()
}
