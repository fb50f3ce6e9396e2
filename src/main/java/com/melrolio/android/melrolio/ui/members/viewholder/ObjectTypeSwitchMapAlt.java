/*
 * Same shape as ObjectTypeSwitchMap with the numbers swapped: GROUP is 1 and USER is 2, and any
 * other ObjectType reads 0.
 */
package com.melrolio.android.melrolio.ui.members.viewholder;

import com.melrolio.android.melrolio.models.ccmp.ObjectType;

// Maps group and user ObjectType ordinals to switch case numbers.
public final class ObjectTypeSwitchMapAlt {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType = new int[ObjectType.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.GROUP.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectType[ObjectType.USER.ordinal()] = 2;
    }
}
