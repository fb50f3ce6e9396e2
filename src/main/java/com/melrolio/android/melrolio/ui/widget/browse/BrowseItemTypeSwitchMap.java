/*
 * Builds three lookup tables over BrowseItemKind, each sized to values().length, indexed by a
 * constant's ordinal() and filled once by the static initializer when the class loads. The first
 * gives the twenty-six listed kinds distinct numbers 1 to 26 in the order written. The other two
 * cover only TAG_ADD_TITLE (1) and DISPLAYED_TITLE (2), so every other kind reads 0 from them. The
 * second and third tables hold identical contents but are kept as separate arrays.
 */
package com.melrolio.android.melrolio.ui.widget.browse;

public final class BrowseItemTypeSwitchMap {
    /**
     * Entries follow the listing order below, so FOLDER reads 3 and USER reads 26; a kind not
     * listed keeps the default 0.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType = new int[BrowseItemKind.values().length];
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$$;

    static {
        // Held in a local because the two smaller tables index by it again after the first table
        // is done.
        BrowseItemKind displayedTitle = BrowseItemKind.DISPLAYED_TITLE;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[displayedTitle.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.DOCUMENT.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.FOLDER.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.HIDDEN_TITLE.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.LOADING.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.PLACEHOLDER.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SEARCH_RESULT_ONE_LINE.ordinal()] = 7;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SEARCH_RESULT_TWO_LINE.ordinal()] = 8;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SEARCH_RESULT_WITH_DESCRIPTION.ordinal()] = 9;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SEARCH_SUGGESTION.ordinal()] = 10;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SEARCH_SUGGESTION_HEADER.ordinal()] = 11;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SEARCH_SUBJECT.ordinal()] = 12;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SELECTION_TEST.ordinal()] = 13;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.PENDING_STORAGE_PROVIDER.ordinal()] = 14;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.STORAGE_PROVIDER.ordinal()] = 15;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.STORAGE_PROVIDER_CONTENT.ordinal()] = 16;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.TEST.ordinal()] = 17;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.SELECTION_TAG.ordinal()] = 18;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.TAG.ordinal()] = 19;
        // Like DISPLAYED_TITLE, kept in a local for reuse by the two smaller tables.
        BrowseItemKind tagAddTitle = BrowseItemKind.TAG_ADD_TITLE;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[tagAddTitle.ordinal()] = 20;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.TASK_DUE.ordinal()] = 21;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.TASK_NOT_DUE.ordinal()] = 22;
        // The two UNSUPPORTED_TASK kinds take 23 and 24, distinct from TASK_DUE and TASK_NOT_DUE
        // at 21 and 22.
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.UNSUPPORTED_TASK_LIST.ordinal()] = 23;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.UNSUPPORTED_TASK_ITEM.ordinal()] = 24;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.GROUP.ordinal()] = 25;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType[BrowseItemKind.USER.ordinal()] = 26;
        // Created only here, after the first table is filled; reading DOCUMENT from it gives 0,
        // the default for unlisted kinds.
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$ = new int[BrowseItemKind.values().length];
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$[tagAddTitle.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$[displayedTitle.ordinal()] = 2;
        // Same two entries and numbers as the previous table, in a separate array, so writing to
        // one does not change the other.
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$$ = new int[BrowseItemKind.values().length];
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$$[tagAddTitle.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseItemType$$[displayedTitle.ordinal()] = 2;
    }
}
