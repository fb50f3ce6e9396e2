/*
 * Holds two separate int tables indexed by RevisionStatus ordinal, both filled in the static
 * initializer with the same numbers: PUBLICATION 1, ARCHIVED 2, DRAFT 3. Each array can serve its
 * own switch, and any status not set here reads 0 in both.
 */
package com.melrolio.android.melrolio.revision.status;

import com.melrolio.android.melrolio.models.ccmp.document.revision.RevisionStatus;

// Two lookup tables from RevisionStatus ordinals to switch case numbers.
public final class RevisionStatusSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus = new int[RevisionStatus.values().length];
    /**
     * Has no initializer, so the static block assigns it exactly once, after the first table is
     * filled.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus$;

    static {
        // The three constants are held in locals so the second table can be filled from the same
        // values.
        RevisionStatus publication = RevisionStatus.PUBLICATION;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus[publication.ordinal()] = 1;
        RevisionStatus archived = RevisionStatus.ARCHIVED;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus[archived.ordinal()] = 2;
        RevisionStatus draft = RevisionStatus.DRAFT;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus[draft.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus$ = new int[RevisionStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus$[publication.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus$[archived.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus$[draft.ordinal()] = 3;
    }
}
