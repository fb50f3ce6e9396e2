/*
 * Fills one int table once, in the static initializer, so that code switching on a TestStatus can
 * read table[status.ordinal()] and branch on the stored case number.
 */
package com.melrolio.android.melrolio.documenttimer.presenter;

import com.melrolio.android.melrolio.models.ccmp.test.test.TestStatus;

// Maps each TestStatus ordinal to its case number in a switch over test states.
public final class TestStatusSwitchMap {
    /**
     * Sized from values().length, so every status has a slot; any constant not set below reads 0
     * and matches no case.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus = new int[TestStatus.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus[TestStatus.AWAITING_START.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus[TestStatus.IN_PROGRESS.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus[TestStatus.AWAITING_RETRY.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus[TestStatus.PASSED.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestStatus[TestStatus.FAILED.ordinal()] = 5;
    }
}
