/*
 * Declares the folder overflow presenter contract over the aliased favorite placeholder view,
 * adding no members beyond MvpPresenter.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.file.favorite.FavoritePlaceholderView as BrowseOverflowView

interface BrowseFolderOverflowContract : MvpPresenter<BrowseOverflowView>
