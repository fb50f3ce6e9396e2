package com.melrolio.android.melrolio.presenter.document

import com.soldebex.pdf.TextSearchResult
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.browse.action.ReflowEvent
import com.melrolio.android.melrolio.presentation.browse.BaseBrowseView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import io.reactivex.Observable

interface PdfDocumentPresenter: MvpPresenter<BaseBrowseView> {

    /**
     * Observe document search events.
     */
    fun searchEvents(): Observable<DocumentSearchEvent>

    /**
     * Set reflow mode.
     */
    fun setReflowMode(reflow: Boolean)

    /**
     * Reflow events that the view should respond to.
     */
    fun reflowEvents(): Observable<ReflowEvent>

    /**
     * Observe signature requirement
     */
    fun observeSignatureTimeRemaining(): Observable<Long>

    /**
     * Swaps in the searchable document viewer menu.
     */
    fun showSearchableMenu()

    /**
     * Posts the results to the search event bus as a finished search.
     */
    fun publishSearchResults(results: List<TextSearchResult>)
}
