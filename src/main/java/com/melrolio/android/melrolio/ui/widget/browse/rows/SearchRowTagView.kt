/*
 * View type for search tag rows, combining MvpView with a browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SearchRowTagView : MvpView, BrowseContextProvider
