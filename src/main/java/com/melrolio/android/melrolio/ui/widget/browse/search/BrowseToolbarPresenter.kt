/*
 * Presenter contract tied to BrowseToolbarView, with nothing beyond MvpPresenter.
 */
package com.melrolio.android.melrolio.ui.widget.browse.search

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface BrowseToolbarPresenter : MvpPresenter<BrowseToolbarView>
