/*
 * View type for task-due rows, combining MvpView with a browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TaskDueRowView : MvpView, BrowseContextProvider
