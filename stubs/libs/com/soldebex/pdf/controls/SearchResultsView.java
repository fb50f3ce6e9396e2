/*
 * Stand-in for the PDF SDK (com.soldebex.*): searches a PDFViewCtrl's document and lists the
 * matches (page and the text around it); a tapped match is marked in the view.
 * DocumentSearchResultsView overrides onSearchResultsReady as the minified a(…).
 */
package com.soldebex.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultsView extends ListView {

    private final ArrayList<TextSearchResult> results = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private PDFViewCtrl pdfViewCtrl;

    public SearchResultsView(Context context) {
        this(context, null);
    }

    public SearchResultsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> pdfViewCtrl.highlightSearchResult(results.get(position)));
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    /** Searches the document, shows the matches and reports them to onSearchResultsReady. */
    public void search(String query) {
        clearResults();
        if (pdfViewCtrl != null && pdfViewCtrl.getDoc() != null) {
            results.addAll(pdfViewCtrl.getDoc().findText(query));
        }
        for (TextSearchResult result : results) {
            adapter.add(result.getPageNum() + ": " + result.getAmbientStr());
        }
        setVisibility(VISIBLE);
        // the stand-in knows no positions on the page, so no match has highlight quads
        HashMap<TextSearchResult, ArrayList<Double>> highlights = new HashMap<>();
        for (TextSearchResult result : results) {
            highlights.put(result, new ArrayList<>());
        }
        onSearchResultsReady(results.size(), new ArrayList<>(results), highlights);
    }

    /** Called when a search has ended, with its matches. */
    protected void onSearchResultsReady(int numResults, ArrayList<TextSearchResult> results,
                                        HashMap<TextSearchResult, ArrayList<Double>> highlights) {
    }

    public void clearResults() {
        results.clear();
        adapter.clear();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
