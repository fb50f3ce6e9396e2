/*
 * Stand-in for the PDF SDK (com.soldebex.*): one redaction request that RedactionViewModel sends
 * to its observers.
 */
package com.soldebex.pdf.viewmodels;

import android.util.Pair;

import com.soldebex.pdf.TextSearchResult;

import java.util.ArrayList;

public class RedactAction {

    public enum Type {
        REDACT_BY_PAGE,
        REDACT_BY_SEARCH,
        REDACT_BY_SEARCH_CLOSE_CLICKED,
        REDACT_BY_SEARCH_ITEM_CLICKED,
        REDACT_BY_SEARCH_OPEN_SHEET
    }

    private final Type type;
    private ArrayList<Integer> pages;
    private ArrayList<Pair<Integer, ArrayList<Double>>> searchAreas;
    private TextSearchResult searchResult;

    public RedactAction(Type type) {
        this.type = type;
    }

    public void setPages(ArrayList<Integer> pages) {
        this.pages = pages;
    }

    public void setSearchAreas(ArrayList<Pair<Integer, ArrayList<Double>>> searchAreas) {
        this.searchAreas = searchAreas;
    }

    public void setSearchResult(TextSearchResult searchResult) {
        this.searchResult = searchResult;
    }
}
