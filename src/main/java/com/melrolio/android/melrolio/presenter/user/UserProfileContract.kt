/*
 * Presenter contract whose attached view type is UserDataView, through MvpPresenter.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.useredit.UserDataView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface UserProfileContract: MvpPresenter<UserDataView>
