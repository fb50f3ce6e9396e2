/*
 * Maps seven DocumentLoadStep constants to the numbers 1 to 7 in one ordinal-indexed table, filled
 * once during static initialization; any other constant reads 0.
 */
package com.melrolio.android.melrolio.document.presenter;

import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep;

public final class DocumentEventSwitchMap {
    /**
     * The array is created in the field initializer, which runs before the static block, so it
     * exists before the block writes into it. Its length follows the number of constants.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep = new int[DocumentLoadStep.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.Init.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.DocumentLoaded.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.DocumentError.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.Media.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.RevisionChange.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.DownloadProgress.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.Document.ordinal()] = 7;
    }
}
