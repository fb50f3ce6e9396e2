/*
 * Holds a table indexed by ProviderPhaseView.ViewState ordinals, filled once at class
 * initialization, that gives ROOT 1, LOADING 2 and ERROR 3 as case numbers.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub;

import com.melrolio.android.melrolio.presentation.file.provider.ProviderPhaseView;

// Ordinal lookup table used by switch statements over ContentHubNode.NodeState.
public final class ContentHubNodeStateSwitchMap
{
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubNode$NodeState = new int[ProviderPhaseView.ViewState.values().length];

    static {
        // Indexing with ordinal() keeps the table right if the enum's constants are reordered. A
        // null state throws NullPointerException at the ordinal() call.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubNode$NodeState[ProviderPhaseView.ViewState.ROOT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubNode$NodeState[ProviderPhaseView.ViewState.LOADING.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubNode$NodeState[ProviderPhaseView.ViewState.ERROR.ordinal()] = 3;
    }
}
