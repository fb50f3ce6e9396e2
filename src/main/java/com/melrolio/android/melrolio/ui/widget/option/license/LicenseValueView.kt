/*
 * Marker view contract for a license row; it adds nothing beyond MvpView.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface LicenseValueView : MvpView
