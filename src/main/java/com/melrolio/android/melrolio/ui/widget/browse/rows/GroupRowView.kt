package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

/** The view interface for [GroupViewHolder] */
interface GroupRowView : MvpView, BrowseContextProvider
