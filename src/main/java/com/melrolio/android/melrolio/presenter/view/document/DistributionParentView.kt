package com.melrolio.android.melrolio.presenter.view.document

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The distribution screen's activity; its presenter only records analytics, so it asks nothing of
 * the view.
 */
interface DistributionParentView : MvpView
