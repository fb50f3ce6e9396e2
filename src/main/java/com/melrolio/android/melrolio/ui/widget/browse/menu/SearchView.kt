/*
 * Contract between the search presenter and its view. The view builds scoped browse queries,
 * receives browse events relayed by the presenter, and exposes its browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu

import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2.Action

interface SearchView: MvpView {

    fun buildBrowseQuery(query: String): Action?

    fun onBrowseEvent(browseEvent: BrowseEvent)

    val browseContext: BrowseContext
}
