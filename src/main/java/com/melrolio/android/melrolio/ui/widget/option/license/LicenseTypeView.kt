package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * View for single license type
 */
interface LicenseTypeView : MvpView
