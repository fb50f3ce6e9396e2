/*
 * ItemTouchHelper callback that lets rows be dragged up or down and can tint the row being moved.
 * While highlighted is set, each draw multiplies the row background by highlightColor. When the
 * interaction ends, clearView removes the tint and resets the flag, so one highlight lasts for a
 * single drag.
 */
package com.soldebex.pdf.dialog.edit;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.widget.recyclerview.ItemTouchHelperAdapter;
import com.soldebex.pdf.widget.recyclerview.SimpleItemTouchHelperCallback;

public class SwipeTouchCallback extends SimpleItemTouchHelperCallback {

    private boolean highlighted;
    private int highlightColor;

    public SwipeTouchCallback(ItemTouchHelperAdapter adapter, boolean isDragEnabled, int highlightColor) {
        super(adapter, 1, isDragEnabled, false);
        this.highlightColor = highlightColor;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (highlighted) {
            // This is the same drawable that onChildDraw mutated, so clearing its filter removes
            // the tint from this row only.
            viewHolder.itemView.getBackground().setColorFilter(null);
            viewHolder.itemView.getBackground().invalidateSelf();
            highlighted = false;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // items of view type 1 cannot be moved
        if (viewHolder.getItemViewType() == 1) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
        // The swipe flags are always 0, so rows can be dragged vertically but never swiped.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (highlighted) {
            // mutate() gives this view its own drawable state, so the filter does not spread to
            // other views that share the background.
            viewHolder.itemView.getBackground().mutate().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            viewHolder.itemView.getBackground().invalidateSelf();
        }
    }
}
