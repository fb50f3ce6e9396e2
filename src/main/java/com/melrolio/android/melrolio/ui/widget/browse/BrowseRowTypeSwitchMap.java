/*
 * Maps BrowseView.ErrorKind by ordinal() to a case number; only GENERIC is set, to 1, so any other
 * kind reads 0.
 */
package com.melrolio.android.melrolio.ui.widget.browse;

public final class BrowseRowTypeSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseRow$Type = new int[BrowseView.ErrorKind.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$browse$BrowseRow$Type[BrowseView.ErrorKind.GENERIC.ordinal()] = 1;
    }
}
