/*
 * Receives deep links from view intents, internal extras and push-notification extras, and hands
 * the URL string to the presenter. It turns each routing state the presenter renders into an
 * activity launch, an error toast or a finish. Intents from onCreate and onNewIntent go through
 * routeIntent. Rendered states pass through a PublishSubject and are applied on the main thread,
 * so the subscription must exist before any intent is routed.
 */
package com.melrolio.android.melrolio.routing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.routing.DeepLink as RoutingState
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginListener
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.toxicbakery.logging.Arbor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance
import java.net.URLDecoder

class DeepLinkActivity : BaseMvpActivity<DeepLinkView, DeepLinkPresenter>(), DeepLinkView, LoginListener {

    private val disposables = CompositeDisposable()

    /**
     * PublishSubject keeps no history, so a state emitted before subscribeRoutingState runs is
     * dropped rather than replayed.
     */
    private val routingStateSubject: Subject<RoutingState> = PublishSubject.create()

    override val presenter: DeepLinkPresenter by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Subscribed before super.onCreate and routeIntent so that a state rendered while the
        // launch intent is being routed reaches applyRoutingState.
        disposables.add(subscribeRoutingState())

        super.onCreate(savedInstanceState)
        val intent = this.intent
        routeIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the routing-state subscription so later renders no longer act on this destroyed
        // activity.
        disposables.clear()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        routeIntent(intent)
    }

    /**
     * Supplies the module that binds DeepLinkPresenter, which the presenter property resolves
     * through instance().
     */
    override fun provideOverridingModule(): DI.Module = deepLinkModule

    override fun renderRoutingState(routingState: RoutingState) {
        // May be called from any thread, because the subject hands the state to a main-thread
        // subscriber.
        routingStateSubject.onNext(routingState)
    }

    private fun subscribeRoutingState(): Disposable = routingStateSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::applyRoutingState)

    private fun applyRoutingState(routingState: RoutingState) {

        // Both error states show a toast and finish, and Ignored only finishes. DeepLinkToLogin
        // and the RequiresLogin states open LoginActivity, and the rest open BrowseActivity, each
        // passing the routed URL.
        when (routingState) {
            is RoutingState.Unsupported -> showErrorAndFinish(R.string.deeplink_invalid_url)
            is RoutingState.Ignored -> finish()
            is RoutingState.Unknown -> showErrorAndFinish(R.string.deeplink_invalid_sitekey)
            is RoutingState.DeepLinkToHome -> startActivity(createRoutingIntent(routingState.homeUrl, BrowseActivity::class.java))
            is RoutingState.DeepLinkToLogin -> startActivity(createRoutingIntent(routingState.loginUrl, LoginActivity::class.java))
            is RoutingState.DeepLinkToDocument -> startActivity(createRoutingIntent(routingState.documentUrl, BrowseActivity::class.java))
            is RoutingState.DeepLinkToDocumentRequiresLogin -> startActivity(createRoutingIntent(routingState.documentUrl, LoginActivity::class.java))
            is RoutingState.DeepLinkToContentHub -> startActivity(createRoutingIntent(routingState.contentHubUrl, BrowseActivity::class.java))
            is RoutingState.DeepLinkToContentHubRequiresLogin -> startActivity(createRoutingIntent(routingState.contentHubUrl, LoginActivity::class.java))
        }
    }

    private fun createRoutingIntent(routedUrl: RoutedUrl, targetClazz: Class<out Activity>): Intent {
        return Intent(this, targetClazz).apply {
            putExtra("EXTRA_DEEP_LINK", routedUrl.httpUrl.toString())
            // NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task, discarding
            // the activities of any task it would join.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    private fun showErrorAndFinish(@StringRes id: Int) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun getBaseUri(): Uri = Uri.parse(getString(R.string.melrolio_url))

    private fun routeIntent(intent: Intent) {

        // Checked in this order, so a VIEW intent that also carries EXTRA_DEEP_LINK is handled
        // only as a view intent. An intent with neither the action nor a known extra goes to
        // login.
        when {
            Intent.ACTION_VIEW == intent.action -> handleViewIntent(intent)
            intent.hasExtra("EXTRA_DEEP_LINK") -> handleDeepLinkExtra(intent)
            intent.hasExtra("deepLink") -> handleLegacyDeepLink(intent)
            else -> navigateToLogin()
        }
    }

    private fun handleLegacyDeepLink(fcmIntent: Intent) {
        // FCM push notifications supply a URL-encoded 'deepLink' url.
        fcmIntent.getStringExtra("deepLink")?.let { fcmDeepLink ->
            Arbor.d("FCM Notification Data Found: $fcmDeepLink")
            // URLDecoder also turns '+' into a space, so a literal plus must arrive encoded as
            // %2B.
            presenter.processDeepLink(URLDecoder.decode(fcmDeepLink, "UTF-8"))
        }
    }

    private fun handleViewIntent(intent: Intent) {
        // Only URIs whose host equals the configured base host are passed on; another host or
        // missing data leads to no presenter call.
        val deepLink = intent.data?.let { uri ->
            when (uri.host) {
                getBaseUri().host -> uri.toString()
                else -> null
            }
        }

        deepLink?.let {
            Arbor.d("Deep link selected: $deepLink")
            presenter.processDeepLink(it)
        }
    }

    private fun handleDeepLinkExtra(intent: Intent) {
        intent.getStringExtra("EXTRA_DEEP_LINK")?.let {
            Arbor.d("Deep link: $it")
            presenter.processDeepLink(URLDecoder.decode(it, "UTF-8"))
        }
    }

    private fun navigateToLogin() {
        // Starts login without extras or task flags, then closes this activity.
        val loginIntent = Intent(this, LoginActivity::class.java)
        startActivity(loginIntent)
        finish()
    }
}
