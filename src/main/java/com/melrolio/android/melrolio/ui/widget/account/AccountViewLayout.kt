/*
 * Renders the account screen from view actions that the presenter pushes, and turns taps on its
 * rows into presenter events, event-bus posts or launches of email, browser, profile and login
 * screens. Actions arrive on performViewActionSubject. While the view is attached, a subscription
 * observes them on the main thread and passes each one to performViewAction. Attaching subscribes,
 * binds click listeners and registers the app-bar offset listener. Detaching clears the
 * subscription and removes that listener, so each later attach subscribes again.
 */
package com.melrolio.android.melrolio.ui.widget.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.picassoModule
import com.melrolio.android.melrolio.ui.activities.UserActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import com.melrolio.android.melrolio.ui.mvp.BaseMvpLayout
import com.melrolio.android.melrolio.account.presenter.AccountPresenter
import com.melrolio.android.melrolio.account.presenter.accountPresenterModule
import com.melrolio.android.melrolio.presentation.transform.SquaredCircleTransform
import com.melrolio.android.melrolio.ui.security.AccountStateView
import com.melrolio.android.melrolio.ui.security.AccountView
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.email.createEmailChooser
import com.melrolio.android.melrolio.util.isSupported

import com.squareup.picasso.Picasso
import androidx.browser.customtabs.CustomTabsIntent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.abs

import org.kodein.di.DI
import org.kodein.di.instance

class AccountViewLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMvpLayout<AccountView, AccountPresenter>(
    context,
    attributeSet,
    defStyleAttr
),
    AccountView {

    /**
     * These two header text views are also faded by offsetChangedListener as the app bar
     * collapses.
     */
    private val siteNameTextView by bindView<TextView>(R.id.siteNameTextView)

    private val accountNameTextView by bindView<TextView>(R.id.accountNameTextView)

    val toolbar by bindView<Toolbar>(R.id.toolbar)

    /**
     * Called by navigateToLogin after the login screen has been started. The default does nothing.
     */
    var onLogoutListener: () -> Unit = {}

    private val picasso: Picasso by instance()

    /**
     * Formatted into site_logo_url to build the address of the site logo in renderAccount.
     */
    private val baseUrl: String by instance(tag = "POWER_DMS_API_URL")

    /**
     * Holds the view-action subscription only while attached. clear() disposes it but keeps the
     * container usable for the next attach.
     */
    private val viewActionDisposables: CompositeDisposable = CompositeDisposable()

    private val biometricManager: BiometricManager by instance()

    /**
     * A BehaviorSubject replays its latest action to each new subscriber, so every attach performs
     * again the last action emitted, even one emitted while detached.
     */
    override val performViewActionSubject: BehaviorSubject<AccountView.ViewAction> =
        BehaviorSubject.create()

    override val presenter: AccountPresenter by instance()

    override val biometricsSupported: Boolean
        get() = biometricManager.isSupported

    /**
     * The getter builds a new module each time it is read.
     */
    override val diModule: DI.Module
        get() = DI.Module("AccountViewLayoutModule") {
            import(accountPresenterModule)
            import(picassoModule)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // viewActionDisposable is a getter, so this read creates a fresh subscription, which the
        // detach path then clears.
        viewActionDisposables.add(viewActionDisposable)
        bindClickListeners()
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(offsetChangedListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewActionDisposables.clear()
        findViewById<AppBarLayout>(R.id.appBarLayout).removeOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Provide a view model and register a listener to supply events to the presenter.
     */
    private fun renderAccount(viewModel: AccountView.ViewModel) {
        siteNameTextView.text = viewModel.siteName
        accountNameTextView.text = viewModel.fullName
        findViewById<TextView>(R.id.siteKeyTextView).text = viewModel.site.key
        findViewById<SwitchCompat>(R.id.enableBiometricSwitch).isChecked = viewModel.biometricsEnabled
        // From here on, any change to the switch dispatches its new state to the presenter,
        // including a change made by the biometrics row calling toggle().
        findViewById<SwitchMaterial>(R.id.enableBiometricSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.dispatch(AccountPresenter.AccountEvent.AccountToggledBiometricsEvent(isChecked))
        }

        // Picasso shows the power-symbol placeholder while the logo loads.
        picasso.load(getString(R.string.site_logo_url, baseUrl))
            .transform(SquaredCircleTransform)
            .placeholder(R.drawable.ic_power_symbol)
            .into(findViewById<ImageView>(R.id.siteLogoImageView))
    }

    /**
     * Open an email chooser with a prefilled feedback message.
     */
    private fun sendFeedbackEmail(viewModel: AccountView.ViewModel) {
        // The arguments must stay in the order of the placeholders in the email body string.
        val bodyFormat = getString(R.string.account_send_feedback_msg_email_body,
            viewModel.siteName,
            viewModel.site.key,
            viewModel.user.login,
            viewModel.userName,
            viewModel.user.email,
            viewModel.buildConfig.versionName)
        val mailAddressSubject = getString(R.string.options_feedback_email_melrolio_support)
        val subject = getString(R.string.account_send_feedback_msg_email_subject)
        val emailIntent = createEmailChooser(
            getString(R.string.account_send_feedback_title_email_chooser),
            mailAddressSubject,
            subject,
            bodyFormat)
        context.startActivity(emailIntent)
    }

    private fun openHelpAndResources() {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder
            .build()
        // NEW_TASK lets the launch work when this view's context is not an Activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        customTabsIntent.launchUrl(context,
            Uri.parse(getString(R.string.options_help_and_resources_url_communities)))
    }

    private fun navigateToLogin() {
        // CLEAR_TOP removes any activities above an existing LoginActivity in its task. The extra
        // marks this launch as coming from a logout.
        val loginIntent = Intent(context, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("EXTRA_WAS_LOGOUT", true)
        context.startActivity(loginIntent)
        onLogoutListener.invoke()
    }

    private fun openUserProfile() {
        val userActivityIntent = Intent(context, UserActivity::class.java)
            .putExtra("user_id", presenter.title)
        ContextCompat.startActivity(context, userActivityIntent, null)
    }

    private fun performViewAction(viewAction: AccountView.ViewAction) {
        // Idle is the logout path. A render or an email is shown only when the presenter sends the
        // matching action.
        when (viewAction) {
            is AccountView.ViewAction.InitViewData -> renderAccount(viewAction.viewModel)

            is AccountView.ViewAction.DisplaySendFeedbackEmail -> {
                sendFeedbackEmail(viewAction.viewModel)
            }

            AccountView.ViewAction.Idle -> navigateToLogin()
        }
    }

    /**
     * Runs on every attach. setOnClickListener replaces the previous listener, so listeners do not
     * pile up.
     */
    private fun bindClickListeners() {
        findViewById<LinearLayout>(R.id.businessSwitcherContainer)
            .setOnClickListener { presenter.viewStateEventBus.post(AccountStateView.ViewState.Dismissed) }
        findViewById<LinearLayout>(R.id.currentAccountContainer).setOnClickListener {
            openUserProfile()
        }
        findViewById<ConstraintLayout>(R.id.biometricsContainer).setOnClickListener {
            findViewById<SwitchMaterial>(R.id.enableBiometricSwitch).toggle()
        }
        findViewById<LinearLayout>(R.id.helpAndResourcesContainer).setOnClickListener {
            openHelpAndResources()
        }
        findViewById<LinearLayout>(R.id.sendFeedbackContainer).setOnClickListener {
            // This does not open email directly. sendFeedbackEmail runs only when a
            // DisplaySendFeedbackEmail action arrives.
            presenter.dispatch(AccountPresenter.AccountEvent.AccountEmptyEvent)
        }
        findViewById<LinearLayout>(R.id.addAccountContainer).setOnClickListener {
            presenter.viewStateEventBus.post(AccountStateView.ViewState.Idle)
        }
        findViewById<LinearLayout>(R.id.otherAccountsContainer).setOnClickListener {
            presenter.dispatch(AccountPresenter.AccountEvent.AccountOtherEvent)
        }
    }

    /** Fades the title in and the site header out while the app bar collapses. */
    private val offsetChangedListener: AppBarLayout.OnOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            appBarLayout?.let {
                // Example: with a range of 200 and an offset of -50, the title alpha is 0.25 and
                // the header alpha is (200 - 50) / 200 = 0.75. At -200, when fully collapsed, they
                // are 1 and 0.
                val totalScrollRange = appBarLayout.totalScrollRange.toFloat()
                val alphaTitle = abs(verticalOffset / totalScrollRange)
                // The two alphas always add up to 1, so the title and the header cross-fade.
                val alphaTitleCircles = abs((totalScrollRange - abs(verticalOffset)) / totalScrollRange)
                findViewById<TextView>(R.id.titleTextView).alpha = alphaTitle
                findViewById<FrameLayout>(R.id.siteIconCircle).alpha = alphaTitleCircles
                siteNameTextView.alpha = alphaTitleCircles
                accountNameTextView.alpha = alphaTitleCircles
            }
        }

    /**
     * Each read subscribes again. An error is logged, and it ends that subscription until the next
     * attach.
     */
    private val viewActionDisposable: Disposable
        get() = performViewActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::performViewAction) { error ->
                com.toxicbakery.logging.Arbor.e(error, "Failed to perform view action.")
            }
}
