/*
 * Application-scoped view model that turns redaction requests from the UI into RedactAction values
 * and sends them out on one stream. Each public method builds an action of one type, attaches its
 * payload where there is one (pages, search areas or a search result) and emits it. Subscribers
 * receive these actions through observeActions.
 */
package com.soldebex.pdf.viewmodels;

import android.app.Application;
import android.util.Pair;

import com.soldebex.pdf.TextSearchResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class RedactionViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * A PublishSubject replays nothing, so an observer sees only the actions emitted after it
     * subscribes.
     */
    private final PublishSubject<RedactAction> actionSubject;

    public RedactionViewModel(Application application) {
        super(application);
        actionSubject = PublishSubject.create();
    }

    /**
     * hide() hands out the stream without exposing the subject, so callers can listen but cannot
     * push actions themselves.
     */
    public final Observable<RedactAction> observeActions() {
        return actionSubject.hide();
    }

    /**
     * The list is attached as given, and onNext delivers the action to current subscribers on the
     * calling thread before this method returns.
     */
    public void redactByPage(ArrayList<Integer> pageNumbers) {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_PAGE);
        action.setPages(pageNumbers);
        actionSubject.onNext(action);
    }

    public void redactBySearch(ArrayList<Pair<Integer, ArrayList<Double>>> redactionAnnots) {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH);
        action.setSearchAreas(redactionAnnots);
        actionSubject.onNext(action);
    }

    public void onSearchCloseClicked() {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH_CLOSE_CLICKED);
        actionSubject.onNext(action);
    }

    /**
     * Carries the search result that was tapped, so subscribers can act on that single match.
     */
    public void onSearchItemClicked(TextSearchResult item) {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH_ITEM_CLICKED);
        action.setSearchResult(item);
        actionSubject.onNext(action);
    }

    public void openSearchSheet() {
        RedactAction action = new RedactAction(RedactAction.Type.REDACT_BY_SEARCH_OPEN_SHEET);
        actionSubject.onNext(action);
    }
}
