package com.melrolio.android.melrolio.ui.widget.browse.functionality

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import io.reactivex.ObservableTransformer

/**
 * Indicates that this provider transforms browse items to a new output form.
 */
interface TransformingProvider : BrowseContract {

    /**
     * An [ObservableTransformer] that transforms upstream items of [BrowseViewItem] to downstream items of
     * [BrowseViewItem]. By default the output is exactly what is given as input.
     */
    fun getTransformer(): ObservableTransformer<List<BrowseViewItem<*>>, List<BrowseViewItem<*>>> =
            ObservableTransformer { observable -> observable }
}
