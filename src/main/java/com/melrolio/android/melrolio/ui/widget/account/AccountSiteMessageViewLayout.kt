/*
 * Shows a site message as an MVP layout whose presenter provides the HTML body and handles back
 * navigation. It also implements LoginNavigator, the router type MvpLayout is parameterised with.
 * On each attach the body is parsed. Text that renders blank switches the screen to an empty
 * state, with an image chosen by the dark-mode setting. Any other text is shown in
 * siteMessageTextView.
 */
package com.melrolio.android.melrolio.ui.widget.account

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.text.HtmlCompat
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.account.presenter.AccountSiteMessagePresenter
import com.melrolio.android.melrolio.account.presenter.AccountSiteMessagePresenterModule
import com.melrolio.android.melrolio.ui.security.LoginNavigator
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.util.isInDarkMode
import kotlinx.android.synthetic.main.view_account_site_message.view.*
import org.kodein.di.DI
import org.kodein.di.instance

class AccountSiteMessageViewLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : MvpLayout<LoginNavigator, AccountSiteMessagePresenter>(context, attrs, defStyle),
        LoginNavigator {

    //region Presenter Lifecycle
    override val presenter: AccountSiteMessagePresenter by instance()
    override val diModule: DI.Module get() = AccountSiteMessagePresenterModule.module
    //endregion

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        toolbar.setNavigationOnClickListener { presenter.onBackPressed() }

        // Legacy mode turns the HTML into styled text. Markup that renders to nothing but
        // whitespace, such as an empty paragraph, counts as blank below.
        val message = HtmlCompat.fromHtml(presenter.siteMessageBody, HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (message.isBlank()) {
            // Only the empty-state views change on this path; siteMessageTextView keeps whatever
            // it already held.
            emptyStateContainer.visibility = View.VISIBLE
            emptyStateImage.setImageAsset(getEmptyStateString())
        } else {
            siteMessageTextView.text = message
        }
    }

    /**
     * Returns the asset name passed to setImageAsset, choosing the dark variant when the context
     * reports dark mode.
     */
    private fun getEmptyStateString(): String {
        return if (context.isInDarkMode) {
            getString(R.string.empty_state_site_message_dark)
        } else {
            getString(R.string.empty_state_site_message)
        }
    }
}
