/*
 * Keeps two identical ObjectType tables in which DOCUMENT, FOLDER, USER and GROUP map to 1, 2, 3
 * and 4 by ordinal, both built once at class initialization.
 */
package com.melrolio.android.melrolio.enummap.objectsubset;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;

public final class ObjectTypeSubsetSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$;

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 4;
        // The second table repeats the first entry for entry but is a separate array, so a value
        // written to one leaves the other unchanged. Any unlisted constant reads 0 in both.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$ = new int[ObjectType.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType$[ObjectType.GROUP.ordinal()] = 4;
    }
}
