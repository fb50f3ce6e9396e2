/*
 * Maps each of the four SubmissionResultsType constants, by ordinal(), to a case number 1 through
 * 4, filled once when the class loads; for example, NOT_REVIEWABLE_PASSED reads 3.
 */
package com.melrolio.android.melrolio.ui.activities.test;

import com.melrolio.android.melrolio.models.ccmp.test.test.SubmissionResultsType;

public final class TestResultsSwitchMap {
    /**
     * Sized to values().length so every ordinal is in range; any constant not listed below reads
     * the default 0.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$SubmissionResultsType = new int[SubmissionResultsType.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$SubmissionResultsType[SubmissionResultsType.REVIEWABLE_PASSED.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$SubmissionResultsType[SubmissionResultsType.REVIEWABLE_FAILED.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$SubmissionResultsType[SubmissionResultsType.NOT_REVIEWABLE_PASSED.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$SubmissionResultsType[SubmissionResultsType.NOT_REVIEWABLE_FAILED.ordinal()] = 4;
    }
}
