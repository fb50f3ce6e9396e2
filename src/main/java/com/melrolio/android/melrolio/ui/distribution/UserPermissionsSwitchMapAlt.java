/*
 * Gives NONE, VIEW, AUDIT and EDIT the case numbers 1 to 4 in a table indexed by UserPermissions
 * ordinal, built once when the class loads. Its values match UserPermissionsSwitchMap, but it is a
 * separate array.
 */
package com.melrolio.android.melrolio.ui.distribution;

import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions;

// Maps each UserPermissions ordinal to its case number in a switch over permissions.
public final class UserPermissionsSwitchMapAlt {
    /**
     * A null permission throws NullPointerException at ordinal() before this table is read.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$user$UserPermissions = new int[UserPermissions.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$user$UserPermissions[UserPermissions.NONE.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$user$UserPermissions[UserPermissions.VIEW.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$user$UserPermissions[UserPermissions.AUDIT.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$user$UserPermissions[UserPermissions.EDIT.ordinal()] = 4;
    }
}
