/*
 * Lists the sort modes, each tied to a fixed integer code, and maps codes back to modes.
 */
package com.soldebex.pdf.dialog.sort;

public enum SortMode implements SortOption {
    POSITION_ASCENDING(1),
    DATE_ASCENDING(2);

    public final int value;

    SortMode(int value) {
        this.value = value;
    }

    /**
     * An unknown code such as 0 or 3 falls back to `DATE_ASCENDING`.
     */
    public static SortMode fromValue(int value) {
        for (SortMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DATE_ASCENDING;
    }

    @Override
    public String getType() {
        return SortMode.class.getName();
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Gives the code as text, for example "1" for `POSITION_ASCENDING`.
        return Integer.toString(value);
    }
}
