package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The password prompt of a protected document (DocumentPasswordViewLayout); its presenter asks
 * nothing of it.
 */
interface DocumentPickerView : MvpView
