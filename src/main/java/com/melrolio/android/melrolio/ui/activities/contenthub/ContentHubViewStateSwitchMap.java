/*
 * Maps ProviderStatus ordinals to case numbers 1 to 5 in one table built when the class is first
 * initialized. The root and loading states come first, then the three error kinds: conflict,
 * credentials and general.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub;

import com.melrolio.android.melrolio.presentation.file.provider.ProviderStatus;

// Ordinal lookup table used by switch statements over ContentHubViewState.
public final class ContentHubViewStateSwitchMap
{
    /**
     * There is one slot per ProviderStatus constant, and any constant not set below reads 0, so it
     * matches none of the five numbers.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubViewState = new int[ProviderStatus.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubViewState[ProviderStatus.STATE_ROOT.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubViewState[ProviderStatus.STATE_LOADING.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubViewState[ProviderStatus.STATE_ERROR_CONFLICT.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubViewState[ProviderStatus.STATE_ERROR_CREDENTIALS.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$contenthub$ContentHubViewState[ProviderStatus.STATE_ERROR_GENERAL.ordinal()] = 5;
    }
}
