/*
 * Search actions in the document viewer: a query, its finished results, moving between results,
 * and closing, clearing or resetting the search.
 */
package com.melrolio.android.melrolio.browse.action

import com.soldebex.pdf.TextSearchResult

sealed class DocumentSearchEvent {
    object SearchClosed : DocumentSearchEvent()
    data class OnSearch(val searchedText: String) : DocumentSearchEvent()
    data class OnSearchFinished(val results: List<TextSearchResult>) : DocumentSearchEvent()
    object SearchCleared : DocumentSearchEvent()
    object NextResult : DocumentSearchEvent()
    object PreviousResult : DocumentSearchEvent()
    object SearchReset : DocumentSearchEvent()
}
