/*
 * Callbacks the presenter uses to show or hide two navigation tabs.
 */
package com.melrolio.android.melrolio.ui.widget.browse.navigation

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface BrowseNavigationView : MvpView {

  fun enableUsersTab(show: Boolean)

  fun enableContentHubTab(show: Boolean)
}
