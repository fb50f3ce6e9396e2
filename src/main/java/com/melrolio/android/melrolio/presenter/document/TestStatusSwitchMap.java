/*
 * Holds two TestStatus tables, indexed by ordinal and filled once at class initialization. The
 * first sets only IN_PROGRESS to 1, and the second sets IN_PROGRESS to 1 and AWAITING_RETRY to 2.
 */
package com.melrolio.android.melrolio.presenter.document;

import com.melrolio.android.melrolio.models.ccmp.test.test.TestStatus;

public final class TestStatusSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus$;

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus = new int[TestStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus[TestStatus.IN_PROGRESS.ordinal()] = 1;
        // AWAITING_RETRY reads 0 in the first table but 2 in this one, so the two tables cannot be
        // used in place of each other.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus$ = new int[TestStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus$[TestStatus.IN_PROGRESS.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus$[TestStatus.AWAITING_RETRY.ordinal()] = 2;
    }
}
