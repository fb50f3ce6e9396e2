/*
 * Fills one table indexed by ObjectType ordinal at class load. USER is 1, GROUP is 2, and every
 * other type, such as DOCUMENT, reads 0.
 */
package com.melrolio.android.melrolio.ui.members.viewholder;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;

// Maps user and group ObjectType ordinals to switch case numbers.
public final class ObjectTypeSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 2;
    }
}
