/*
 * Base adapter for lists whose rows switch between a label with a context button and an inline
 * EditText with a confirm button. Callers set the editing flag and the edit position, then rebind.
 * onBindViewHolder routes each row's clicks, editor actions and focus changes to overridable hooks
 * and picks which widgets are visible. Confirm and Done both end an edit by moving focus off the
 * EditText, so subclasses learn of it through onEditFocusChange.
 */
package com.soldebex.pdf.dialog.edit;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.widget.recyclerview.AdapterListener;
import com.soldebex.pdf.widget.recyclerview.BaseRecyclerAdapter;

public abstract class EditableListAdapter<T> extends BaseRecyclerAdapter<T, EditViewHolder> {

    /**
     * Starts true. When false, the context button is hidden on every row, and setEditing can only
     * turn editing off.
     */
    protected boolean contextButtonEnabled = true;
    protected boolean editing;
    /**
     * -1 matches no row, so with editing on but no position set, every row still shows its label.
     */
    protected int editPosition = -1;

    public EditableListAdapter() {
        super();
    }

    public EditableListAdapter(AdapterListener listener) {
        super(listener);
    }

    @Override
    public void onBindViewHolder(final EditViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Listeners are set again on each bind because holders are recycled across positions. Each
        // one captures the holder rather than the position, so handlers must read the current
        // position from the holder.
        holder.contextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContextButtonClick(holder, v);
            }
        });
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(holder, v);
            }
        });
        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return handleEditorAction(holder, v, actionId, event);
            }
        });
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditFocusChange(holder, v, hasFocus);
            }
        });

        // While editing, only the row at editPosition is swapped to edit mode; other rows show
        // their label.
        if (editing) {
            // Making the row itself focusable in touch mode gives focus somewhere to go when the
            // EditText gives it up; onConfirmClick relies on this.
            holder.itemView.setFocusableInTouchMode(true);
            if (position == editPosition) {
                holder.textView.setVisibility(View.GONE);
                holder.contextButton.setVisibility(View.GONE);
                holder.editText.setVisibility(View.VISIBLE);
                holder.confirmButton.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.contextButton.setVisibility(contextButtonEnabled ? View.VISIBLE : View.GONE);
                holder.editText.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.GONE);
            }
        } else {
            // A recycled holder may still hold focus from an earlier edit, so focus is cleared
            // here once editing is off.
            holder.editText.clearFocus();
            holder.itemView.setFocusableInTouchMode(false);
            holder.textView.setVisibility(View.VISIBLE);
            if (contextButtonEnabled) {
                holder.contextButton.setVisibility(View.VISIBLE);
            } else {
                holder.contextButton.setVisibility(View.GONE);
            }
            holder.editText.setVisibility(View.GONE);
            holder.confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return new EditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_edit_listview_item, parent, false));
    }

    /**
     * None of the setters refresh rows. New values show only after the adapter rebinds them.
     */
    public void setContextButtonEnabled(boolean enable) {
        contextButtonEnabled = enable;
    }

    // editing is only possible while the context button is enabled
    public void setEditing(boolean editing) {
        // Disabling the context button later does not clear editing, so set the button state
        // before calling this.
        if (contextButtonEnabled) {
            this.editing = editing;
        } else {
            this.editing = false;
        }
    }

    public void setEditPosition(int editPosition) {
        this.editPosition = editPosition;
    }

    protected abstract void onContextButtonClick(EditViewHolder holder, View v);

    protected void onConfirmClick(EditViewHolder holder, View v) {
        // This works only while editing, when the row is focusable in touch mode. Pulling focus to
        // the row takes it from the EditText, which fires onEditFocusChange with focused false.
        holder.itemView.requestFocus();
    }

    protected abstract void onEditFocusChange(EditViewHolder holder, View v, boolean focused);

    protected boolean handleEditorAction(EditViewHolder holder, TextView v, int actionId, KeyEvent event) {
        // The holder may be unbound or waiting for layout; in that case the action is left to
        // default handling.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }

        // Both the IME Done action and a hardware Enter key end the edit. The event may be null,
        // so it is checked first, and returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            v.clearFocus();
            return true;
        }
        return false;
    }

    protected boolean isValidPosition(int position) {
        // With three items, positions 0 to 2 pass and -1 or 3 fail, which also rules out the
        // default editPosition.
        return position >= 0 && position < getItemCount();
    }
}
