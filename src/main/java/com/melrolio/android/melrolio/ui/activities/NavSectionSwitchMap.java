package com.melrolio.android.melrolio.ui.activities;

import com.melrolio.android.melrolio.presentation.browse.BrowseView.BrowseNavigationEvent;

// Maps each BrowseNavigationEvent ordinal to its case number in a switch over sections.
public final class NavSectionSwitchMap {
    /**
     * One slot per BrowseNavigationEvent. A section added to the enum and not listed here reads 0 and matches
     * no case.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presentation$state$nav$NavSection = new int[BrowseNavigationEvent.values().length];

    static {
        // TASKS through GROUPS take 1 to 5 in this order, independent of declaration order.
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$nav$NavSection[BrowseNavigationEvent.TASKS.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$nav$NavSection[BrowseNavigationEvent.FAVORITES.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$nav$NavSection[BrowseNavigationEvent.DOCUMENTS.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$nav$NavSection[BrowseNavigationEvent.CONTENT_HUB.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$presentation$state$nav$NavSection[BrowseNavigationEvent.GROUPS.ordinal()] = 5;
    }
}
