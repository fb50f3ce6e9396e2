package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * View for application licenses
 */
interface ApplicationLicenseView : MvpView {
    /**
     * Receives every update from the presenter as one action.
     */
    fun performViewAction(viewAction: ViewAction)

    sealed class ViewAction {
        /**
         * Display the given list of licenses
         */
        data class DisplayLicenses(val licenses: List<LicenseItem>) : ApplicationLicenseView.ViewAction()
    }
}
