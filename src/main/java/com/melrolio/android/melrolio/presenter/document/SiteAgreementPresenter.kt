/*
 * Presenter contract for the site agreement screen, typed on SearchView under the alias
 * SiteAgreementView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presentation.browse.SearchView as SiteAgreementView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SiteAgreementPresenter : MvpPresenter<SiteAgreementView>
