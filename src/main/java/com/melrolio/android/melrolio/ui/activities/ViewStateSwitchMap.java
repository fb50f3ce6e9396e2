/*
 * Fills three int tables at class load, each indexed by an enum ordinal. Two ViewState tables
 * share the numbers STATE_VIEW_STATE_UNSUPPORTED_TASKS 1, STATE_VIEW_STATE_SEARCH 2 and
 * STATE_VIEW_STATE_CONTENT_HUB_SEARCH 3. Only the second also maps STATE_VIEW_STATE_ROOT, so ROOT
 * reads 0 in the first and 4 in the second. The ObjectType table numbers DOCUMENT, FOLDER, USER
 * and GROUP 1 to 4.
 */
package com.melrolio.android.melrolio.ui.activities;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;
import com.melrolio.android.melrolio.presentation.browse.ViewState;

// Lookup tables from ViewState and ObjectType ordinals to switch case numbers.
public final class ViewStateSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState = new int[ViewState.values().length];
    /**
     * Assigned in the static block between the two ViewState tables; it depends on neither.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState$;

    static {
        // Three states are held in locals so the second ViewState table can reuse them.
        ViewState unsupportedTasks = ViewState.STATE_VIEW_STATE_UNSUPPORTED_TASKS;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState[unsupportedTasks.ordinal()] = 1;
        ViewState search = ViewState.STATE_VIEW_STATE_SEARCH;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState[search.ordinal()] = 2;
        ViewState contentHubSearch = ViewState.STATE_VIEW_STATE_CONTENT_HUB_SEARCH;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState[contentHubSearch.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState$ = new int[ViewState.values().length];
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState$[unsupportedTasks.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState$[search.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState$[contentHubSearch.ordinal()] = 3;
        // This is the only entry missing from the first ViewState table, so a switch on the first
        // table sends ROOT to its default branch.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$ViewState$[ViewState.STATE_VIEW_STATE_ROOT.ordinal()] = 4;
    }
}
