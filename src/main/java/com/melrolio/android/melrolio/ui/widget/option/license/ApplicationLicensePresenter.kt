/*
 * Presenter contract for the license screen, bound to ApplicationLicenseView.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ApplicationLicensePresenter : MvpPresenter<ApplicationLicenseView>
