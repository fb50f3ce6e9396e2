/*
 * Finds the last visible row for linear managers, grid managers included as subclasses, and throws
 * for any other manager.
 */
package com.melrolio.android.melrolio.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.LayoutManager.findLastVisibleItemPosition(): Int {
    // Inside the branch the smart-cast member call takes precedence over this extension, so it
    // does not recurse.
    return when (this) {
        is LinearLayoutManager -> findLastVisibleItemPosition()
        else -> throw Exception("Unsupported LayoutManager ${this@findLastVisibleItemPosition}")
    }
}

/**
 * Same as [findLastVisibleItemPosition].
 */
fun RecyclerView.LayoutManager.lastVisibleItemPosition(): Int = findLastVisibleItemPosition()
