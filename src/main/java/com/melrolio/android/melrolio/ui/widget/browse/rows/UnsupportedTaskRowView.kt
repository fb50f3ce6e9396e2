package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The View interface for [UnsupportedTaskViewHolder].
 */
interface UnsupportedTaskRowView : MvpView, BrowseContextProvider
