/*
 * Fills two ordinal-indexed tables over DocumentEditState in one static block at class
 * initialization, each numbering the same nine constants 1 to 9 in a different order. The
 * constants are read into locals once, so both tables index identical slots. Slots for any
 * constant not listed stay 0.
 */
package com.melrolio.android.melrolio.ui.activities.document;

// Ordinal lookup tables used by switch statements over DocumentScreenState.
public final class DocumentScreenStateSwitchMap
{
    /**
     * The first numbering is TAGS 1, FOLDER 2, CONFIRM_ARCHIVE 3, PROGRESS 4, ERROR_FAILED_TO_LOAD
     * 5, EDIT 6, INIT 7, FETCH 8 and CONFIRM_CANCEL 9.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState = new int[DocumentEditState.values().length];
    /**
     * This field is a blank final, so the static block must create it before writing its entries
     * and may assign it only once.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$;

    static {
        DocumentEditState tags = DocumentEditState.TAGS;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[tags.ordinal()] = 1;
        DocumentEditState folder = DocumentEditState.FOLDER;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[folder.ordinal()] = 2;
        DocumentEditState confirmArchive = DocumentEditState.CONFIRM_ARCHIVE;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[confirmArchive.ordinal()] = 3;
        DocumentEditState progress = DocumentEditState.PROGRESS;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[progress.ordinal()] = 4;
        DocumentEditState errorFailedToLoad = DocumentEditState.ERROR_FAILED_TO_LOAD;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[errorFailedToLoad.ordinal()] = 5;
        DocumentEditState edit = DocumentEditState.EDIT;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[edit.ordinal()] = 6;
        DocumentEditState init = DocumentEditState.INIT;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[init.ordinal()] = 7;
        DocumentEditState fetch = DocumentEditState.FETCH;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[fetch.ordinal()] = 8;
        DocumentEditState confirmCancel = DocumentEditState.CONFIRM_CANCEL;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState[confirmCancel.ordinal()] = 9;
        // The second numbering is INIT 1, FETCH 2, EDIT 3, CONFIRM_CANCEL 4, CONFIRM_ARCHIVE 5,
        // TAGS 6, FOLDER 7, PROGRESS 8 and ERROR_FAILED_TO_LOAD 9.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$ = new int[DocumentEditState.values().length];
        // For example, INIT reads 7 from the first table and 1 from this one, so swapping which
        // table a switch uses would send INIT to a different case.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[init.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[fetch.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[edit.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[confirmCancel.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[confirmArchive.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[tags.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[folder.ordinal()] = 7;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[progress.ordinal()] = 8;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentScreenState$[errorFailedToLoad.ordinal()] = 9;
    }
}
