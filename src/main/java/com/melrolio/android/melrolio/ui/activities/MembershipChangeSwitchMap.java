/*
 * Builds five int tables in one static initializer, each indexed by the ordinal of an enum
 * constant, so a switch can read table[x.ordinal()] and branch on the stored case number. Two
 * ObjectType tables give USER 1 and GROUP 2. Two SearchMembershipView.ViewState tables number the
 * same nine states in different orders, and one ListableMember.PendingChange table numbers ADD,
 * NONE and REMOVE 1 to 3. Tables declared without an initializer are created inside the static
 * block, each right before it is filled, and any slot not set stays 0.
 */
package com.melrolio.android.melrolio.ui.activities;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;
import com.melrolio.android.melrolio.models.membership.ListableMember;
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView;

// Lookup tables for switches over object types, member edit states and pending membership changes.
public final class MembershipChangeSwitchMap {
    /**
     * Sized from ObjectType.values().length; only USER and GROUP are set, so DOCUMENT or FOLDER
     * would read 0.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];
    /**
     * Holds the same numbers as the first ObjectType table, but as a separate array assigned in
     * the static block.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$;
    /**
     * Covers the nine SearchMembershipView.ViewState values listed below, numbered in that listing order. An
     * unlisted state reads 0.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState;
    /**
     * Indexed by ListableMember.PendingChange ordinal: ADD 1, NONE 2, REMOVE 3.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$membership$ListableMember$PendingChange;
    /**
     * Holds the same nine states as the first SearchMembershipView.ViewState table, but in a different order. For
     * example, SAVING is 1 in the first table and 5 in this one.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$;

    static {
        // USER and GROUP are bound to locals here so the second ObjectType table can be filled
        // from the same constants.
        ObjectType user = ObjectType.USER;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[user.ordinal()] = 1;
        ObjectType group = ObjectType.GROUP;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[group.ordinal()] = 2;
        // Created only after the first table's two slots are set; neither table's contents depend
        // on the other.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[user.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[group.ordinal()] = 2;
        // Must be created before the nine writes below, since each of them indexes into this
        // array.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState = new int[SearchMembershipView.ViewState.values().length];
        // Each state is bound to a local here so the second SearchMembershipView.ViewState table below can reuse
        // it.
        SearchMembershipView.ViewState saving = SearchMembershipView.ViewState.SAVING;
        // SAVING gets 1 in this table, so a switch reading table[SAVING.ordinal()] enters case 1.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[saving.ordinal()] = 1;
        SearchMembershipView.ViewState view = SearchMembershipView.ViewState.VIEW;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[view.ordinal()] = 2;
        SearchMembershipView.ViewState search = SearchMembershipView.ViewState.SEARCH;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[search.ordinal()] = 3;
        SearchMembershipView.ViewState searchEmpty = SearchMembershipView.ViewState.SEARCH_EMPTY;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[searchEmpty.ordinal()] = 4;
        SearchMembershipView.ViewState errorSearch = SearchMembershipView.ViewState.ERROR_SEARCH;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[errorSearch.ordinal()] = 5;
        SearchMembershipView.ViewState errorSave = SearchMembershipView.ViewState.ERROR_SAVE;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[errorSave.ordinal()] = 6;
        SearchMembershipView.ViewState errorLoad = SearchMembershipView.ViewState.ERROR_LOAD;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[errorLoad.ordinal()] = 7;
        SearchMembershipView.ViewState alertConfirmCancel = SearchMembershipView.ViewState.ALERT_CONFIRM_CANCEL;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[alertConfirmCancel.ordinal()] = 8;
        SearchMembershipView.ViewState viewEmpty = SearchMembershipView.ViewState.VIEW_EMPTY;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState[viewEmpty.ordinal()] = 9;
        // Built between the two ViewState tables but independent of them; it depends only on the
        // PendingChange enum.
        $SwitchMap$com$melrolio$android$melrolio$models$membership$ListableMember$PendingChange = new int[ListableMember.PendingChange.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$membership$ListableMember$PendingChange[ListableMember.PendingChange.ADD.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$membership$ListableMember$PendingChange[ListableMember.PendingChange.NONE.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$membership$ListableMember$PendingChange[ListableMember.PendingChange.REMOVE.ordinal()] = 3;
        // Reuses the nine locals bound above, so both ViewState tables refer to the same
        // constants; VIEW, for instance, is 2 in the first table and 1 here.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$ = new int[SearchMembershipView.ViewState.values().length];
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[view.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[viewEmpty.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[search.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[searchEmpty.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[saving.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[errorLoad.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[errorSearch.ordinal()] = 7;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[errorSave.ordinal()] = 8;
        // ALERT_CONFIRM_CANCEL takes 9 here but 8 in the first table, so a switch must read the
        // table whose numbering its cases use.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$membership$MemberEditState$[alertConfirmCancel.ordinal()] = 9;
    }
}
