/*
 * Maps TestReviewMode's REVIEW_ALLOWED_WITH_ANSWERS, REVIEW_ALLOWED and REVIEW_NOT_ALLOWED to 1, 2
 * and 3 by ordinal in a single table, filled at class initialization; a constant with no entry
 * reads 0.
 */
package com.melrolio.android.melrolio.presenter.document;

import com.melrolio.android.melrolio.models.ccmp.test.test.TestReviewMode;

public final class TestReviewModeSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestReviewMode;

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestReviewMode = new int[TestReviewMode.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestReviewMode[TestReviewMode.REVIEW_ALLOWED_WITH_ANSWERS.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestReviewMode[TestReviewMode.REVIEW_ALLOWED.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$test$test$TestReviewMode[TestReviewMode.REVIEW_NOT_ALLOWED.ordinal()] = 3;
    }
}
