/*
 * Builds two lookup tables that turn each listed FolderEditState constant into a small fixed case
 * number, indexed by the constant's ordinal(). Both tables are filled once, in the static
 * initializer, when the class is first loaded. The same nine constants get different numbers in
 * each table, so a reader must index the table that matches its own numbering. For example,
 * LOADING reads 3 from the first table and 2 from the second, while FOLDER_SELECTION reads 9 from
 * both.
 */
package com.melrolio.android.melrolio.ui.activities.folder;

public final class FolderStateSwitchMap {
    /**
     * Sized to values().length so any constant's ordinal is a valid index; a constant not assigned
     * below keeps the int default of 0.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState = new int[FolderEditState.values().length];
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$;

    static {
        // Each constant is held in a local so the second table can reuse it. Numbering goes
        // through ordinal() at load time, so the case numbers stay fixed even if the enum's
        // declaration order changes.
        FolderEditState loadingError = FolderEditState.LOADING_ERROR;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[loadingError.ordinal()] = 1;
        FolderEditState confirmCancel = FolderEditState.CONFIRM_CANCEL;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[confirmCancel.ordinal()] = 2;
        FolderEditState loading = FolderEditState.LOADING;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[loading.ordinal()] = 3;
        FolderEditState creatingError = FolderEditState.CREATING_ERROR;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[creatingError.ordinal()] = 4;
        FolderEditState nameTakenError = FolderEditState.NAME_TAKEN_ERROR;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[nameTakenError.ordinal()] = 5;
        FolderEditState nameMissingError = FolderEditState.NAME_MISSING_ERROR;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[nameMissingError.ordinal()] = 6;
        FolderEditState savingError = FolderEditState.SAVING_ERROR;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[savingError.ordinal()] = 7;
        FolderEditState edit = FolderEditState.EDIT;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[edit.ordinal()] = 8;
        FolderEditState folderSelection = FolderEditState.FOLDER_SELECTION;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState[folderSelection.ordinal()] = 9;
        // Second table, sized the same way, with its own order: EDIT comes first as 1, and
        // CONFIRM_CANCEL moves from 2 to 8.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$ = new int[FolderEditState.values().length];
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[edit.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[loading.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[loadingError.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[creatingError.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[nameTakenError.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[nameMissingError.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[savingError.ordinal()] = 7;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[confirmCancel.ordinal()] = 8;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$folder$FolderEditState$[folderSelection.ordinal()] = 9;
    }
}
