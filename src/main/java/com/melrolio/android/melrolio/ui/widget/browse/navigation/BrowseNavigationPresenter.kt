/*
 * Presenter contract for browse navigation, adding nothing to the base presenter.
 */
package com.melrolio.android.melrolio.ui.widget.browse.navigation

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface BrowseNavigationPresenter : MvpPresenter<BrowseNavigationView>
