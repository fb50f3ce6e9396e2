/*
 * Passes each finished PDF text search on to Kotlin code as well as to the base results view. The
 * results go into a BehaviorSubject, so a late subscriber still gets the most recent list.
 */
package com.melrolio.android.melrolio.ui.widget.document

import android.content.Context
import android.util.AttributeSet
import com.soldebex.pdf.TextSearchResult
import com.soldebex.pdf.controls.SearchResultsView
import io.reactivex.subjects.BehaviorSubject
import java.util.ArrayList
import java.util.HashMap

class DocumentSearchResultsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SearchResultsView(context, attrs, defStyleAttr) {

    val resultsSubject: BehaviorSubject<List<TextSearchResult>> = BehaviorSubject.create()

    override fun onSearchResultsReady(
        numResults: Int,
        results: ArrayList<TextSearchResult>?,
        highlights: HashMap<TextSearchResult, ArrayList<Double>>?
    ) {
        // The base class is updated first, so subscribers react after the base view has handled
        // the results.
        super.onSearchResultsReady(numResults, results, highlights)
        // A null result list is sent as an empty list, so subscribers never receive null.
        resultsSubject.onNext(results ?: ArrayList())
    }
}
