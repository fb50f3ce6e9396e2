/*
 * Shows a confirmation screen for disconnecting a storage provider. The screen's state is held in
 * a BehaviorSubject. Clicking disconnect pushes LOADING, and its handler calls the presenter.
 * Success sets result 10 and finishes the activity; failure pushes ERROR, which opens a dialog
 * that pushes ROOT again when it closes. The current state is saved in the instance bundle and
 * pushed again in onCreate, so a restored state runs the same handler as a fresh one.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.contenthub.presenter.DisconnectProviderPresenter as ContentHubDisconnectProviderPresenter
import com.melrolio.android.melrolio.contenthub.presenter.contentHubDisconnectProviderPresenterModule as contentHubDisconnectProviderModule
import com.melrolio.android.melrolio.presentation.file.provider.ProviderStateView as ContentHubDisconnectProviderView
import com.melrolio.android.melrolio.presentation.file.provider.ProviderStateView.ProviderState as ViewState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class ContentHubDisconnectProviderActivity(): BaseMvpActivity<ContentHubDisconnectProviderView, ContentHubDisconnectProviderPresenter>(), ContentHubDisconnectProviderView {


    private val gson: Gson by instance()

    override val presenter: ContentHubDisconnectProviderPresenter by instance()

    private val infoText by bindView<TextView>(R.id.info_text)

    private val disconnectButton by bindView<Button>(R.id.disconnect_button)

    private val loadingView by bindView<View>(R.id.loading)

    /**
     * Starts at ROOT and replays its latest value to new subscribers, so the subscription made in
     * onCreate receives ROOT at once, before the fresh or restored state is pushed.
     */
    private val viewStateSubject: BehaviorSubject<ViewState> = BehaviorSubject.createDefault<ViewState>(ViewState.ROOT)

    private val disposables = CompositeDisposable()

    private fun subscribeViewState(): Disposable = viewStateSubject.subscribe(::handleViewStateChange)

    /**
     * Each state runs a side effect rather than only redrawing. Entering LOADING starts a new
     * disconnect request, so pushing LOADING twice, or restoring it after recreation, sends the
     * request again.
     */
    private fun handleViewStateChange(viewState: ViewState): Unit {
        when (viewState) {
            ViewState.ROOT -> showRootState()
            ViewState.LOADING -> disconnect()
            ViewState.ERROR -> showErrorDialog()
        }
    }

    private fun ContentHubDisconnectProviderActivity.setupToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply{
            title = getStorageProvider().identityProviderAccountName
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The OK button and any other way of closing the dialog both reach the dismiss listener, which
     * returns the screen to ROOT so the button becomes clickable again.
     */
    private fun ContentHubDisconnectProviderActivity.showErrorDialog(): AlertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.general_error_title)
            .setMessage(R.string.general_error_unexpected_message)
            .setPositiveButton(R.string.global_okay, DismissClickListener )
            .setOnDismissListener { viewStateSubject.onNext(ViewState.ROOT)}
            .show()
    private object DismissClickListener : DialogInterface.OnClickListener{

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }

    private  fun ContentHubDisconnectProviderActivity.disconnect(){

        loadingView.visibility = View.VISIBLE
        // With the button unclickable, further clicks cannot push LOADING and start a second
        // request while this one is running.
        disconnectButton.isClickable = false
        // Results are handled on the main thread before they touch the activity. The subscription
        // is kept in disposables, so onDestroy drops it if the activity goes away first. Errors
        // are not shown here; they go through the ERROR state.
        disposables.add(presenter.disconnectProvider(this.getStorageProvider()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action
        {
            this.setResult(10)
            this.finish()
            this.overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
        },

                Consumer<Throwable>{ this.viewStateSubject.onNext(ViewState.ERROR)}))
    }

    private fun ContentHubDisconnectProviderActivity.showRootState()
    {
        loadingView.visibility = View.GONE
        disconnectButton.isClickable = true
    }

    /**
     * Reads storage_provider_extra and parses it with the injected Gson on every call, so the
     * toolbar, the info text and the disconnect request each get their own parsed copy. A missing
     * extra throws during onCreate.
     */
    private fun ContentHubDisconnectProviderActivity.getStorageProvider(): StorageProvider {
        val gson = gson
        val storageProviderJson = intent.getStringExtra("storage_provider_extra")?: throw Exception ("Missing extra: storage_provider_extra")
        return gson.fromJson(storageProviderJson, StorageProvider::class.java)

    }
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_hub_disconnect_provider)
        setupToolbar()
        infoText.text = getString(R.string.content_hub_disconnect_info, getStorageProvider().identityProviderAccountName)
        disconnectButton.setOnClickListener{ viewStateSubject.onNext(ViewState.LOADING) }

        disposables.add(subscribeViewState())
        // In the fresh case ROOT is pushed again even though the subject already holds it. In the
        // restored case the saved state is pushed, so a saved ERROR reopens the error dialog after
        // rotation.
        if (savedInstanceState == null)
        {
            viewStateSubject.onNext(ViewState.ROOT) // default state
        }
        else
        {
            viewStateSubject.onNext(savedInstanceState.getEnum<ViewState>("view_state_extra", ViewState.values())) // restored state
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
        {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Falls back to ROOT if the subject holds no value. The key must match the one read back
        // in onCreate.
        val state = viewStateSubject.value ?: ViewState.ROOT
        outState.putEnum("view_state_extra", state)
        super.onSaveInstanceState(outState)
    }

    override fun provideOverridingModule(): DI.Module
    {
        return contentHubDisconnectProviderModule
    }
}
