/*
 * Builds one int table at class load, indexed by AnswerStatus ordinal. Only PENDING and FAILED get
 * nonzero case numbers, and every other status keeps the array default of 0.
 */
package com.melrolio.android.melrolio.answer.status;

import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus;

// Maps pending and failed AnswerStatus ordinals to switch case numbers.
public final class AnswerStatusSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$answer$AnswerStatus = new int[AnswerStatus.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$answer$AnswerStatus[AnswerStatus.PENDING.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$answer$AnswerStatus[AnswerStatus.FAILED.ordinal()] = 2;
    }
}
