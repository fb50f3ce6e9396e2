/*
 * Presenter contract for HTML documents, typed on DocumentLoaderView imported under the alias
 * HtmlDocumentView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presentation.browse.DocumentLoaderView as HtmlDocumentView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface HtmlDocumentPresenter : MvpPresenter<HtmlDocumentView>
