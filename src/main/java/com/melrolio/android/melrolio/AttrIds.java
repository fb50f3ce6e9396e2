package com.melrolio.android.melrolio;

/**
 * Stores global app attr values
 */

public final class AttrIds {
    /**
     * Attribute ids kept as one-element arrays so they can be passed straight to calls that take
     * an array of attrs.
     */
    public static final int[] attrIdsPrimary = {2130969562};
    public static final int[] attrIdsSecondary = {2130969584};
}
