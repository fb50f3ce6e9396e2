/*
 * Fills one table indexed by ObjectType ordinal at class load: DOCUMENT 1, FOLDER 2, USER 3, GROUP
 * 4. A type not set here reads 0.
 */
package com.melrolio.android.melrolio.ui.activities;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;

// Maps each ObjectType ordinal to its case number in a switch over object types.
public final class ActivityObjectTypeSwitchMap {
    /**
     * Length follows values().length, so the table grows with the enum and an ordinal never falls
     * out of range.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.FOLDER.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 4;
    }
}
