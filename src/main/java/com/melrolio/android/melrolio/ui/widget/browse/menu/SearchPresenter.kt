/*
 * Presenter contract for the search view. It exposes the search-term bus and accepts result sizes
 * for tracking.
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SearchPresenter: MvpPresenter<SearchView> {
    val searchTerms: BehaviorEventBus<String>
    fun trackSearchResult(resultSize: Int)
}
