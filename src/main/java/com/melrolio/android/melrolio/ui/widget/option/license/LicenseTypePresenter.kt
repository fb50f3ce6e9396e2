package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

/**
 * Presents a single license type
 */
interface LicenseTypePresenter : MvpPresenter<LicenseTypeView>
