/*
 * Builds three lookup tables over SearchViewLayout.SearchState, each sized to values().length,
 * indexed by ordinal() and filled once when the class loads. All three give the same numbers:
 * Search 1, SearchWithResults 2 and Results 3, and any other state reads 0. They are separate
 * arrays, so each has its own copy of these entries.
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu;

public final class SearchViewLayoutSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode = new int[SearchViewLayout.SearchState.values().length];
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$$;

    static {
        // Constants are held in locals because each is written into all three tables.
        SearchViewLayout.SearchState search = SearchViewLayout.SearchState.Search;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode[search.ordinal()] = 1;
        SearchViewLayout.SearchState searchWithResults = SearchViewLayout.SearchState.SearchWithResults;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode[searchWithResults.ordinal()] = 2;
        SearchViewLayout.SearchState results = SearchViewLayout.SearchState.Results;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode[results.ordinal()] = 3;
        // Second table, created only after the first is filled; its contents match the first entry
        // for entry.
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$ = new int[SearchViewLayout.SearchState.values().length];
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$[search.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$[searchWithResults.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$[results.ordinal()] = 3;
        // Third table, again matching the first two; for example, results.ordinal() reads 3 here
        // as in the others.
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$$ = new int[SearchViewLayout.SearchState.values().length];
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$$[search.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$$[searchWithResults.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$menu$SearchViewLayout$Mode$$[results.ordinal()] = 3;
    }
}
