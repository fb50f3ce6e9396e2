/*
 * Stand-in for the PDF SDK (com.soldebex.*): steps through the matches of a text search in a
 * PDFViewCtrl, which marks the selected one.
 * PdfDocumentFragment's minified calls: Y0 findText, N0 findNext, S0 findPrevious, D0 cancelSearch,
 * H0 clearHighlights.
 */
package com.soldebex.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextSearchResult;

import java.util.ArrayList;
import java.util.List;

public class FindTextOverlay extends View {

    private PDFViewCtrl pdfViewCtrl;
    private String searchQuery = "";
    private List<TextSearchResult> results = new ArrayList<>();
    private int selected = -1;

    public FindTextOverlay(Context context) {
        this(context, null);
    }

    public FindTextOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindTextOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public void setSearchQuery(String query) {
        searchQuery = query == null ? "" : query;
    }

    /** Searches the document for query and selects the first match. */
    public void findText(String query) {
        setSearchQuery(query);
        results = pdfViewCtrl == null || pdfViewCtrl.getDoc() == null
                ? new ArrayList<>() : pdfViewCtrl.getDoc().findText(searchQuery);
        selected = -1;
        findNext();
    }

    /** Selects the next match, after the last one the first. */
    public void findNext() {
        if (!results.isEmpty()) {
            selected = (selected + 1) % results.size();
            pdfViewCtrl.highlightSearchResult(results.get(selected));
        }
    }

    /** Selects the previous match, before the first one the last. */
    public void findPrevious() {
        if (!results.isEmpty()) {
            selected = selected <= 0 ? results.size() - 1 : selected - 1;
            pdfViewCtrl.highlightSearchResult(results.get(selected));
        }
    }

    /** Forgets the matches. */
    public void cancelSearch() {
        results = new ArrayList<>();
        selected = -1;
    }

    public void clearHighlights() {
        if (pdfViewCtrl != null) {
            pdfViewCtrl.highlightSearchResult(null);
        }
    }
}
