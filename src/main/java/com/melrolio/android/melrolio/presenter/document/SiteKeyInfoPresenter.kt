/*
 * Presenter contract for site key info, typed on LockoutViewBinding under the alias
 * SiteKeyInfoView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presenter.document.LockoutViewBinding as SiteKeyInfoView

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SiteKeyInfoPresenter : MvpPresenter<SiteKeyInfoView>
