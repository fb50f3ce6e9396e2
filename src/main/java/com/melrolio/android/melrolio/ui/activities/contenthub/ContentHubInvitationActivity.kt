/*
 * Shows a content hub invitation parsed from an intent extra and lets the user accept it through
 * the presenter. Clicking connect gives the button a busy look and calls acceptInvitation. The
 * presenter answers through render, which feeds a PublishSubject observed on the main thread. A
 * RetryEvent ends the screen with result 100, a DismissEvent restores the button and shows a
 * snackbar, and other events are ignored. The subject keeps no state, so events sent before
 * onCreate subscribes or after onDestroy disposes are lost.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.contenthub.presenter.InvitationPresenter as ContentHubInvitationPresenter
import com.melrolio.android.melrolio.contenthub.presenter.contentHubInvitationPresenterModule as contentHubInvitationModule
import com.melrolio.android.melrolio.presentation.file.provider.ProviderView as ContentHubInvitationView
import com.melrolio.android.melrolio.presentation.file.provider.ProviderView.ProviderEvents.ProviderEvent as ViewAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance

class ContentHubInvitationActivity: BaseMvpActivity<ContentHubInvitationView, ContentHubInvitationPresenter>(), ContentHubInvitationView {

    private val gson: Gson by instance()
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val connectTitleView by bindView<TextView>(R.id.connect_title)
    private val invitedByView by bindView<TextView>(R.id.invited_by)
    private val emailView by bindView<TextView>(R.id.email)
    private val organizationView by bindView<TextView>(R.id.organization)
    private val messageView by bindView<TextView>(R.id.message)
    private val connectButton by bindView<TextView>(R.id.connect)
    private val progressBar by bindView<View>(R.id.progress_bar)
    private val layout by bindView<View>(R.id.layout)

    private val disposables = CompositeDisposable()

    private val viewActionSubject: Subject<ViewAction> = PublishSubject.create<ViewAction>()
    /**
     * May be called from any thread, because the subscription moves handling to the main thread.
     */
    override fun render(viewAction: ViewAction) =
            viewActionSubject.onNext(viewAction)

    override val presenter: ContentHubInvitationPresenter by instance()

    /**
     * Parses the arg_invitation JSON with the injected Gson each time it is called, so
     * bindInvitation and the click handler work on separate copies. A missing extra throws
     * IllegalStateException.
     */
    private fun getInvitation() : Invitation
    {
        val gson = gson
        val invitationJson = intent.getStringExtra("arg_invitation") ?: throw IllegalStateException("Missing Extra: arg_invitation")
        return gson.fromJson(invitationJson, Invitation::class.java)
    }

    private fun ContentHubInvitationActivity.setupToolbar()
    {
        toolbar.title = getString(R.string.content_hub_hub_invitation)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
    }

    private fun ContentHubInvitationActivity.subscribeViewActions() : Disposable =
            viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleViewAction)

    /**
     * Only two events have handlers: RetryEvent is treated as a successful connection and
     * DismissEvent as a failure.
     */
    private fun handleViewAction(viewAction: ViewAction)
    {
        if(viewAction == ViewAction.RetryEvent)
        {
            onConnected()
        }
        else if (viewAction == ViewAction.DismissEvent){onConnectFailed()}
    }

    private fun onConnected()
    {
        // The caller receives code 100 with result_provider_connected_value set to true.
        setResult(100, Intent().putExtra("result_provider_connected_value", true))
        finish()
    }

    /**
     * Undoes the busy look set by the click listener so the user can try again.
     */
    private fun onConnectFailed()
    {
        connectButton.text = getString(R.string.content_hub_invitation_connect)
        connectButton.isClickable = true
        progressBar.visibility = View.GONE
        Snackbar.make(layout, "Failed to connect, please try again", Snackbar.LENGTH_SHORT).show()
    }

    private fun ContentHubInvitationActivity.bindInvitation()
    {
        val invitation = getInvitation()
        // Falls back to the generic content hub name when the invitation has no publisher site
        // name.
        connectTitleView.text = getString(R.string.content_hub_invitation_title, (invitation.publisherSiteName ?: getString(R.string.content_hub)))
        invitedByView.text = getString(R.string.content_hub_invitation_invited_by, invitation.sentByUser?.givenName, invitation.sentByUser?.surname)
        emailView.text = invitation.invitedUser?.email ?: ""
        // A null or blank organization or message hides its view rather than showing an empty
        // line.
        if(invitation.organization.isNullOrBlank())
        {
            organizationView.visibility = View.GONE
        }
        else
        {
           organizationView.text = invitation.organization
        }
        if(invitation.message.isNullOrBlank())
        {
            messageView.visibility = View.GONE
        }
        else
        {
            messageView.text = invitation.message
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_hub_invitation)
        setupToolbar()
        bindInvitation()
        // Blanking the text and disabling clicks stops a second tap from sending another accept
        // request while one is pending. A null invitation id is sent as an empty string.
        connectButton.setOnClickListener{
            connectButton.text = ""
            progressBar.visibility = View.VISIBLE
            connectButton.isClickable = false
            presenter.acceptInvitation(getInvitation().invitationId ?: "")
        }
        // Subscribed last, so nothing reaches handleViewAction before this point.
        disposables.add(subscribeViewActions())
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun provideOverridingModule(): DI.Module {
        return contentHubInvitationModule
    }
}
