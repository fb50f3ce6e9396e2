package com.soldebex.pdf.viewmodels;

import android.app.Application;
import android.util.Pair;

import com.soldebex.pdf.TextSearchResult;

import j.a.q;

import java.util.ArrayList;

/**
 * Turns each redaction request from the UI into a RedactAction and pushes it through one subject,
 * so observers see the requests in the order the methods were called.
 */
public class RedactionViewModel extends androidx.lifecycle.a {

    private final j.a.l0.c<RedactAction> actionSubject;

    public RedactionViewModel(Application application) {
        super(application);
        actionSubject = j.a.l0.c.a1();
    }

    /**
     * Observers get the subject as a plain stream, so they can listen but cannot emit actions
     * themselves.
     */
    public final q<RedactAction> observeActions() {
        return actionSubject.A0();
    }

    public void redactByPage(ArrayList<Integer> pageNumbers) {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_PAGE);
        action.setPages(pageNumbers);
        actionSubject.e(action);
    }

    /**
     * Each pair carries an integer with a list of doubles for one search match, and it is passed
     * on exactly as given.
     */
    public void redactBySearch(ArrayList<Pair<Integer, ArrayList<Double>>> redactionAnnots) {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH);
        action.setSearchAreas(redactionAnnots);
        actionSubject.e(action);
    }

    public void onSearchCloseClicked() {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH_CLOSE_CLICKED);
        actionSubject.e(action);
    }

    public void onSearchItemClicked(TextSearchResult item) {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH_ITEM_CLICKED);
        action.setSearchResult(item);
        actionSubject.e(action);
    }

    public void openSearchSheet() {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH_OPEN_SHEET);
        actionSubject.e(action);
    }
}
