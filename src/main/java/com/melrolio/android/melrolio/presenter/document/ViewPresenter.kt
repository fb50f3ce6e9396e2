/*
 * Presenter contract with no members of its own, typed on ScreenView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presentation.browse.ScreenView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ViewPresenter : MvpPresenter<ScreenView>
