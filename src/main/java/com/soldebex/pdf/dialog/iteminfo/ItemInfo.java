/*
 * Immutable record of one item's id, priority, enabled flag and labels. getLabels returns the
 * stored array itself, so a caller can change its contents.
 */
package com.soldebex.pdf.dialog.iteminfo;

public class ItemInfo {

    private final long id;
    private final int priority;
    private final boolean enabled;
    private final String[] labels;

    public ItemInfo(long id, int priority, boolean enabled, String[] labels) {
        this.id = id;
        this.priority = priority;
        this.enabled = enabled;
        this.labels = labels;
    }

    public String[] getLabels() {
        return labels;
    }

    public int getPriority() {
        return priority;
    }

    public long getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
