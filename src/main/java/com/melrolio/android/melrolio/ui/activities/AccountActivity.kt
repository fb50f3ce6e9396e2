/*
 * Runs an account screen whose two sub views, an about view and a site message view, slide in over
 * the main account view and back out again. The presenter's viewStateEventBus drives the screen:
 * the activity subscribes to it in onCreate and maps each ViewState it emits to a show or hide
 * animation. The back button, the toolbar close icon and dismiss read the bus's current value and
 * post an AccountState that names the sub view to back out of. When there is no sub view to back
 * out of, they let the activity close. The subscription lives in disposables until onDestroy
 * clears it.
 */
package com.melrolio.android.melrolio.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ViewIds
import com.melrolio.android.melrolio.account.presenter.AccountParentPresenter
import com.melrolio.android.melrolio.account.presenter.AccountParentPresenterModule
import com.melrolio.android.melrolio.ui.security.AccountStateView as AccountParentView
import com.melrolio.android.melrolio.ui.security.AccountStateView.ViewState
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.translateInFromEnd
import com.melrolio.android.melrolio.util.translateOffToEnd
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.instance

class AccountActivity : BaseMvpActivity<AccountParentView, AccountParentPresenter>(), AccountParentView {

    /**
     * Holds the view state subscription so onDestroy can drop it and the bus stops reaching views
     * of a destroyed activity.
     */
    private val disposables = CompositeDisposable()
    private val presenterLazy = instance<AccountParentPresenter>()
    override val presenter by presenterLazy

    /**
     * Supplies AccountParentPresenterModule.module as the overriding module for the base class's
     * dependency lookup of the presenter.
     */
    override fun provideOverridingModule() = AccountParentPresenterModule.module

    /**
     * Goes through onBackPressed, so a dismiss while a sub view is showing only slides that view
     * away instead of closing the activity.
     */
    override fun dismiss() = onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        val accountView = findViewById<View>(ViewIds.accountViewLayout)
        val toolbar = accountView.findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        disposables.add(observeViewState())
        // Calls logout only on a fresh launch, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) presenter.logout()
    }

    // An open sub view slides back to the account view first; only then does back close the activity.
    override fun onBackPressed() {
        // The AccountState posted here records which sub view is being left, and it becomes the
        // bus's new value, so the next back press reaches the last branch and closes the activity.
        val state = presenter.viewStateEventBus.value
        if (state == ViewState.Idle) {
            presenter.viewStateEventBus.post(ViewState.AccountState(ViewState.Idle))
        } else if (state == ViewState.Dismissed) {
            presenter.viewStateEventBus.post(ViewState.AccountState(ViewState.Dismissed))
        } else if (state is ViewState.AccountState || state == null) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sends the toolbar close icon through the same sub view check as the hardware back
            // button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateViewState(viewState: ViewState) {
        if (viewState is ViewState.AccountState) {
            // backFromState names the sub view being left, so the matching container is animated
            // out.
            applyBackState(viewState.backFromState)
        } else if (viewState == ViewState.Idle) {
            showAboutView()
        } else if (viewState == ViewState.Dismissed) {
            showSiteMessageView()
        }
    }

    private fun applyBackState(backFromState: ViewState?) {
        if (backFromState == ViewState.Idle) {
            val aboutContainer = findViewById<View>(ViewIds.accountAboutViewLayout)
            aboutContainer.translateOffToEnd(
                onEnd = {
                    aboutContainer.visibility = View.GONE
                    findViewById<View>(ViewIds.accountViewLayout).visibility = View.VISIBLE
                }
            )
        } else if (backFromState == ViewState.Dismissed) {
            val siteMessageContainer = findViewById<View>(ViewIds.accountSiteMessageViewLayout)
            siteMessageContainer.translateOffToEnd(
                onEnd = {
                    siteMessageContainer.visibility = View.GONE
                    findViewById<View>(ViewIds.accountViewLayout).visibility = View.VISIBLE
                }
            )
        } else {
            findViewById<View>(ViewIds.accountViewLayout).visibility = View.VISIBLE
            findViewById<View>(ViewIds.accountAboutViewLayout).visibility = View.GONE
            findViewById<View>(ViewIds.accountSiteMessageViewLayout).visibility = View.GONE
        }
    }

    private fun showSiteMessageView() {
        val siteMessageContainer = findViewById<View>(ViewIds.accountSiteMessageViewLayout)
        // Visibility is switched in onStart, so the container is visible for the whole slide-in
        // while the account view disappears at once.
        siteMessageContainer.translateInFromEnd(
            onStart = {
                siteMessageContainer.visibility = View.VISIBLE
                findViewById<View>(ViewIds.accountViewLayout).visibility = View.GONE
                findViewById<View>(ViewIds.accountAboutViewLayout).visibility = View.GONE
            }
        )
    }

    private fun showAboutView() {
        val aboutContainer = findViewById<View>(ViewIds.accountAboutViewLayout)
        aboutContainer.translateInFromEnd(
            onStart = {
                aboutContainer.visibility = View.VISIBLE
                findViewById<View>(ViewIds.accountViewLayout).visibility = View.GONE
                findViewById<View>(ViewIds.accountSiteMessageViewLayout).visibility = View.GONE
            }
        )
    }

    /**
     * Switches to the main thread because updateViewState touches views. An error is logged, and
     * under RxJava rules it ends the subscription, so later states are ignored.
     */
    private fun observeViewState() =
        presenter.viewStateEventBus.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updateViewState) {
                com.toxicbakery.logging.Arbor.w(it, "View state error")
            }
}
