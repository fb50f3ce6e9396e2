/*
 * Stand-in for the PDF SDK (com.soldebex.*): the ItemTouchHelper.Callback base of
 * SwipeTouchCallback (minified g.a.a.a.a.c in the first commit). Drags and swipes go to an
 * ItemTouchHelperAdapter; in a grid (span > 1) rows drag in every direction.
 */
package com.soldebex.pdf.widget.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private final int span;
    private final boolean longPressDragEnabled;
    private final boolean swipeEnabled;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, int span, boolean longPressDragEnabled,
                                         boolean swipeEnabled) {
        this.adapter = adapter;
        this.span = span;
        this.longPressDragEnabled = longPressDragEnabled;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (span > 1) {
            drag |= ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(drag, 0);
        }
        return makeMovementFlags(drag, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
