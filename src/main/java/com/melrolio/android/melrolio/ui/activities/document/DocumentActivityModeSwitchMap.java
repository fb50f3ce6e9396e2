/*
 * Keeps two ordinal-indexed tables over ViewMode, both filled in one static block when the class
 * is first initialized. Each turns PROGRESS, VIEW and ERROR into case numbers, but in its own
 * order.
 */
package com.melrolio.android.melrolio.ui.activities.document;

// Ordinal lookup tables used by switch statements over DocumentActivityMode.
public final class DocumentActivityModeSwitchMap
{
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode = new int[ViewMode.values().length];
    /**
     * This field is a blank final, so the static block must assign it exactly once, and it creates
     * the array before writing any entry.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode$;

    static {
        ViewMode progress = ViewMode.PROGRESS;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode[progress.ordinal()] = 1;
        ViewMode view = ViewMode.VIEW;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode[view.ordinal()] = 2;
        ViewMode error = ViewMode.ERROR;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode[error.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode$ = new int[ViewMode.values().length];
        // The same constants get different numbers here: VIEW is 2 in the first table but 3 here,
        // and ERROR is 3 there but 2 here, so each switch must read the table built for it.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode$[progress.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode$[error.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentActivityMode$[view.ordinal()] = 3;
    }
}
