/*
 * Holds the four child views of one editable list row. They are looked up by id once, when the
 * holder is created, so binding code can reach them without searching the row again.
 */
package com.soldebex.pdf.dialog.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.tools.R;

public class EditViewHolder extends RecyclerView.ViewHolder {

    public final TextView textView;
    public final EditText editText;
    public final ImageButton contextButton;
    public final ImageButton confirmButton;

    public EditViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.textview);
        editText = itemView.findViewById(R.id.edittext);
        contextButton = itemView.findViewById(R.id.context_button);
        confirmButton = itemView.findViewById(R.id.confirm_button);
    }
}
