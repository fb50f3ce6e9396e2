/*
 * Stand-in for the PDF SDK (com.soldebex.*): an adapter whose rows can be dragged and swiped away
 * (minified g.a.a.a.a.a in the first commit).
 */
package com.soldebex.pdf.widget.recyclerview;

public interface ItemTouchHelperAdapter {

    /** A row was dragged from one position to another; true if the adapter moved it. */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
