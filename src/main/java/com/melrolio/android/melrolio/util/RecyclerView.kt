/*
 * Lazy lookups of child views inside a view holder's item view, plus two aliases.
 */
package com.melrolio.android.melrolio.util

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * The lookup runs once, on first access, and that view is reused for this holder afterwards.
 */
fun <V : View> RecyclerView.ViewHolder.bindView(@IdRes id: Int): Lazy<V> = lazy { itemView.findViewById(id) as V }

/**
 * Same as [bindView].
 */
fun <V : View> RecyclerView.ViewHolder.lazyFindView(@IdRes id: Int): Lazy<V> = bindView(id)

/**
 * Same as [bindView].
 */
fun <V : View> RecyclerView.ViewHolder.viewById(@IdRes id: Int): Lazy<V> = bindView(id)
