/*
 * Keeps four ObjectType tables that each map only USER to 1 and GROUP to 2 by ordinal, all filled
 * once during static initialization. Every other constant, including DOCUMENT and FOLDER, reads 0
 * in each table.
 */
package com.melrolio.android.melrolio.presenter.document;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;

public final class ObjectTypeSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$;

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];
        // This numbering differs from the tables in ObjectTypeAllSwitchMap, where USER is 3 and
        // GROUP is 4, so values from the two classes cannot be swapped for one another.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 2;
        // Each later table is a fresh array with the same two entries; for example, element
        // GROUP.ordinal() is 2 in all four.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.USER.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.GROUP.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$[ObjectType.USER.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$[ObjectType.GROUP.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$[ObjectType.USER.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$$$[ObjectType.GROUP.ordinal()] = 2;
    }
}
