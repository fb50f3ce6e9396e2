/*
 * Builds an int table indexed by ProviderStateView.ProviderState ordinals, filled once when the
 * class is first initialized, that turns ROOT, LOADING and ERROR into case numbers 1, 2 and 3.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub;

import com.melrolio.android.melrolio.presentation.file.provider.ProviderStateView;

// Ordinal lookup table used by switch statements over ContentHubBranch.BranchState.
public final class ContentHubBranchStateSwitchMap
{
    /**
     * The table is sized by values().length, so every constant has a slot. Constants left
     * unassigned keep Java's default 0, which matches no numbered case.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubBranch$BranchState = new int[ProviderStateView.ProviderState.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubBranch$BranchState[ProviderStateView.ProviderState.ROOT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubBranch$BranchState[ProviderStateView.ProviderState.LOADING.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubBranch$BranchState[ProviderStateView.ProviderState.ERROR.ordinal()] = 3;
    }
}
