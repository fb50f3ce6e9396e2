/*
 * Shows an about screen as an MVP layout whose presenter is resolved by Kodein through the `by
 * instance()` delegate, with diModule naming the module to use. It also implements
 * BiometricsRouter, the router type MvpLayout is parameterised with. Each time the view is
 * attached it wires the two option rows and the toolbar back button, then fills in the version
 * line. Back navigation goes to the presenter. The privacy and licence actions are handled
 * locally.
 */
package com.melrolio.android.melrolio.ui.widget.account

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.account.presenter.AccountAboutPresenter
import com.melrolio.android.melrolio.account.presenter.AccountAboutPresenterModule
import com.melrolio.android.melrolio.ui.security.BiometricsRouter
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import kotlinx.android.synthetic.main.view_account_about.view.*
import org.kodein.di.DI
import org.kodein.di.instance

class AccountAboutViewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    MvpLayout<BiometricsRouter, AccountAboutPresenter>(context, attrs, defStyle), BiometricsRouter {

    //region Presenter Lifecycle
    override val presenter: AccountAboutPresenter by instance()
    /**
     * A getter, so AccountAboutPresenterModule.module is read again on every access rather than
     * stored.
     */
    override val diModule: DI.Module get() = AccountAboutPresenterModule.module
    //endregion

    override fun onAttachedToWindow() {
        // Called before the listeners are bound or presenter.version is read, so the base layout's
        // attach handling runs first.
        super.onAttachedToWindow()

        bindClickListeners()

        toolbar.setNavigationOnClickListener { presenter.onBack() }

        showAppVersion()
    }

    private fun showAppVersion() {
        val name = getString(R.string.global_app_name)
        // The app name and presenter.version are the two format arguments of options_app_version,
        // in that order.
        appVersionTextView.text = getString(R.string.options_app_version, name, presenter.version)
    }

    private fun bindClickListeners() {
        privacyPolicyLayout.setOnClickListener { openPrivacyPolicy() }
        licensesLayout.setOnClickListener { showLicenses() }
    }

    private fun showLicenses() {
        // A new full-screen dialog is built on every click. Its only button dismisses it without
        // calling the presenter.
        AlertDialog.Builder(context, R.style.AppTheme_FullScreenDialog)
            .setTitle(R.string.account_licenses)
            .setView(R.layout.view_application_license)
            .setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }.show()
    }

    private fun openPrivacyPolicy() {
        val browserIntent = Intent(Intent.ACTION_VIEW)
        // The privacy address comes from a string resource and is handed to whatever app handles
        // ACTION_VIEW for that URI.
        browserIntent.data = Uri.parse(getString(R.string.privacy_policy))
        context.startActivity(browserIntent)
    }
}
