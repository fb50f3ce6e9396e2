/*
 * Presenter contract for the about screen, exposing a version string for display and a back
 * action.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.security.BiometricsRouter as AccountAboutView

interface AccountAboutPresenter : MvpPresenter<AccountAboutView> {
    val version: String
    fun onBack()
}
