/*
 * Stand-in for the PDF SDK (com.soldebex.*): hears when a BaseRecyclerAdapter binds a row.
 */
package com.soldebex.pdf.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterListener {

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
