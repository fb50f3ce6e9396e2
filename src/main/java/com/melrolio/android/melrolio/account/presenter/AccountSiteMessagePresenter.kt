/*
 * Declares the site message screen's presenter contract: its message text and back handling.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.security.LoginNavigator as AccountSiteMessageView

interface AccountSiteMessagePresenter : MvpPresenter<AccountSiteMessageView> {
    val siteMessageBody: String

    fun onBackPressed()
}
