package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The document search bar (DocumentSearchViewLayout); its presenter asks nothing of it.
 */
interface MediaView : MvpView
