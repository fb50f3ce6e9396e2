package com.melrolio.android.melrolio.util

import androidx.recyclerview.widget.RecyclerView

/**
 * True when the adapter reports zero items.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.isEmpty(): Boolean {
    return itemCount == 0
}
