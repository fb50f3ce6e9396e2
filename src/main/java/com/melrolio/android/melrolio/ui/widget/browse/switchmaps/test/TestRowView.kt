/*
 * View contract for test rows: presenters read the browse context from it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseContextProvider

interface TestRowView : MvpView, BrowseContextProvider
