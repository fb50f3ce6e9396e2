/*
 * Gives BottomSheetState constants case numbers through an ordinal-indexed table: Hidden 1,
 * Peeking 2, Expanded 3.
 */
package com.melrolio.android.melrolio.ui.activities.document;

import com.melrolio.android.melrolio.presentation.browse.bottomsheet.BottomSheetState;

// Ordinal lookup table used by switch statements over DocumentSheetState.
public final class BottomSheetStateSwitchMap
{
    /**
     * This numbering differs from the one in DocumentSheetEventSwitchMap, where Expanded is 1, so
     * the two tables are not interchangeable even though they index the same enum.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState = new int[BottomSheetState.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState[BottomSheetState.Hidden.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState[BottomSheetState.Peeking.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState[BottomSheetState.Expanded.ordinal()] = 3;
    }
}
