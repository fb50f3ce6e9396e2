/*
 * Merges MvpView with BrowseContextProvider into one row view type, with no added members.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface RowView : MvpView, BrowseContextProvider
