package com.melrolio.android.melrolio.util

import androidx.recyclerview.widget.RecyclerView

/**
 * True when the adapter reports zero items.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.isEmpty(): Boolean {
    return itemCount == 0
}

/**
 * Same as [isEmpty], for callers that hold the adapter rather than call on it.
 */
fun <T : RecyclerView.ViewHolder> isAdapterEmpty(adapter: RecyclerView.Adapter<T>): Boolean = adapter.isEmpty()
