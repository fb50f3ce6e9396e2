/*
 * Builds five lookup tables, each sized to the number of ObjectType constants, that turn a
 * constant's ordinal into a fixed small number. The static initializer fills all five once, when
 * the class is first initialized, and nothing here writes to them again. Four tables map DOCUMENT,
 * FOLDER, USER and GROUP to 1 through 4. The fourth table maps only DOCUMENT and FOLDER, so USER
 * and GROUP read 0 there, as does any constant without an entry in any table.
 */
package com.melrolio.android.melrolio.distribution.document;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;

public final class ObjectTypeAllSwitchMap {
    /**
     * The trailing dollar signs are the only thing that tells the five tables apart; each holds
     * one number per ObjectType ordinal.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$$;

    static {
        // Sizing by values().length and indexing by ordinal() tie each number to its constant
        // rather than to its position, so reordering ObjectType leaves the numbers unchanged and a
        // newly added constant reads 0.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.GROUP.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$[ObjectType.GROUP.ordinal()] = 4;
        // This table leaves USER and GROUP unset, so a lookup at USER.ordinal() gives 0, the same
        // value an unmapped constant gives.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$$[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$$[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$$[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$$[ObjectType.GROUP.ordinal()] = 4;
    }
}
