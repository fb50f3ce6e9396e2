/*
 * Shows a lockout screen with two buttons whose clicks go to the presenter as ScreenEvents,
 * through a subject exposed by observeScreenEvents. The presenter answers through onScreenAction,
 * which pushes ScreenActions into a second subject. That subject is observed on the main thread
 * only between onResume and onPause. PublishSubject keeps no history, so actions sent while paused
 * are lost. ShowUpdateScreen opens the app's store listing, and ScreenActionNone opens the
 * learn-more URL.
 */
package com.melrolio.android.melrolio.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.presenter.document.lockoutPresenterModule
import com.melrolio.android.melrolio.presenter.document.ViewPresenter as LockoutPresenter
import com.melrolio.android.melrolio.presentation.browse.ScreenView as LockoutView
import com.melrolio.android.melrolio.presentation.browse.ScreenView.ScreenAction
import com.melrolio.android.melrolio.presentation.browse.ScreenView.ScreenAction.ScreenActionNone
import com.melrolio.android.melrolio.presentation.browse.ScreenView.ScreenAction.ShowUpdateScreen
import com.melrolio.android.melrolio.presentation.browse.ScreenView.ScreenEvent
import com.melrolio.android.melrolio.presentation.browse.ScreenView.ScreenEvent.ScreenEventIdle
import com.melrolio.android.melrolio.presentation.browse.ScreenView.ScreenEvent.ScreenEventNone
import com.melrolio.android.melrolio.ui.activities.login.LoginListener
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.instance

class LockoutActivity : BaseMvpActivity<LockoutView, LockoutPresenter>(), LockoutView, LoginListener {

    override val presenter: LockoutPresenter by instance()

    private val updateNowButton by bindView<Button>(R.id.lockout_button_update_now)

    private val learnMoreButton by bindView<Button>(R.id.lockout_button_learn_more)

    private val screenEvents: Subject<ScreenEvent> = PublishSubject.create()

    private val screenActions: Subject<ScreenAction> = PublishSubject.create()

    private val disposables = CompositeDisposable()

    override fun provideOverridingModule() = lockoutPresenterModule

    /**
     * Uses the market scheme with the build's applicationId, for devices that have a store app to
     * handle it.
     */
    private fun marketIntent(buildConfig: BuildConfig) = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("market://details?id=${buildConfig.applicationId}"))

    /**
     * Web form of the same listing, for when the market scheme has no handler.
     */
    private fun playStoreIntent(buildConfig: BuildConfig) = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://play.google.com/store/apps/details?id=${buildConfig.applicationId}"))

    private fun openLearnMore() {
        startActivity(Intent(Intent.ACTION_VIEW)
                              .setData(Uri.parse(getString(R.string.lockout_learn_more_url)))
                              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Emits the market intent first and then the web intent, and drops any intent that no activity
     * can handle. Each one that is left is passed to startActivity. If neither resolves,
     * switchIfEmpty turns the empty stream into an error, which is logged instead of crashing.
     */
    private fun resolveAndStart(buildConfig: BuildConfig) =
            Observable.fromArray(marketIntent(buildConfig), playStoreIntent(buildConfig))
                    .map { it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    .filter(::canIntentResolve)
                    .switchIfEmpty(Observable.error(Exception("Unable to resolve intents.")))
                    .subscribe(::startActivity, { com.toxicbakery.logging.Arbor.e(it, "Unable to resolve any intent") })

    /**
     * resolveActivity returns null when no installed activity can handle the intent.
     */
    private fun canIntentResolve(intent: Intent) = intent.resolveActivity(packageManager) != null

    private fun handleScreenAction(screenAction: ScreenAction) {
        when (screenAction) {
            is ShowUpdateScreen   -> resolveAndStart(screenAction.buildConfig)
            is ScreenActionNone   -> openLearnMore()
        }
    }

    /**
     * Does not act on the action directly; queues it so it is handled on the main thread by the
     * subscription set up in onResume.
     */
    override fun onScreenAction(screenAction: ScreenAction) {
        screenActions.onNext(screenAction)
    }

    override fun observeScreenEvents(): Observable<ScreenEvent> = screenEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockout)

        // The update button emits ScreenEventNone and the learn-more button emits ScreenEventIdle.
        // The presenter reads this mapping, so it must stay in step with the presenter's handling.
        updateNowButton.setOnClickListener { screenEvents.onNext(ScreenEventNone) }
        learnMoreButton.setOnClickListener { screenEvents.onNext(ScreenEventIdle) }
    }

    override fun onPause() {
        super.onPause()
        // clear() disposes the current subscription but keeps the composite usable, so onResume
        // can add a new one.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // A new subscription is made on every resume, matching the clear in onPause.
        disposables.add(screenActions.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleScreenAction))
    }
}
