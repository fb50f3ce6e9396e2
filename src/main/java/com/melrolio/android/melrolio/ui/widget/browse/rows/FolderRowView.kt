/*
 * View contract for folder rows, exposing a browse context through BrowseContextProvider.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface FolderRowView : MvpView, BrowseContextProvider
