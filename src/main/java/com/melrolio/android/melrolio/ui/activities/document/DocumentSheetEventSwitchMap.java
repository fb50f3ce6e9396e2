/*
 * Builds two ordinal-indexed tables when the class is first initialized. One gives
 * BottomSheetState Expanded 1, Hidden 2 and Peeking 3; the other gives DocumentGestureEvent
 * DOCUMENT_TAPPED 1, DOCUMENT_SCROLLED_UP 2 and DOCUMENT_SCROLLED_DOWN 3.
 */
package com.melrolio.android.melrolio.ui.activities.document;

import com.melrolio.android.melrolio.browse.action.DocumentGestureEvent;
import com.melrolio.android.melrolio.presentation.browse.bottomsheet.BottomSheetState;

// Ordinal lookup tables used by switch statements over DocumentSheetState and DocumentSheetEvent.
public final class DocumentSheetEventSwitchMap
{
    /**
     * This table covers the same enum as BottomSheetStateSwitchMap's table but with a different
     * numbering: Expanded comes first here and Hidden first there.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState = new int[BottomSheetState.values().length];
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$input$document$DocumentSheetEvent;

    static {
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState[BottomSheetState.Expanded.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState[BottomSheetState.Hidden.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$document$DocumentSheetState[BottomSheetState.Peeking.ordinal()] = 3;
        // The event table is a blank final, so it is created here before its three entries are
        // set. Any other DocumentGestureEvent constant keeps 0.
        $SwitchMap$com$melrolio$android$melrolio$input$document$DocumentSheetEvent = new int[DocumentGestureEvent.values().length];
        $SwitchMap$com$melrolio$android$melrolio$input$document$DocumentSheetEvent[DocumentGestureEvent.DOCUMENT_TAPPED.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$input$document$DocumentSheetEvent[DocumentGestureEvent.DOCUMENT_SCROLLED_UP.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$input$document$DocumentSheetEvent[DocumentGestureEvent.DOCUMENT_SCROLLED_DOWN.ordinal()] = 3;
    }
}
