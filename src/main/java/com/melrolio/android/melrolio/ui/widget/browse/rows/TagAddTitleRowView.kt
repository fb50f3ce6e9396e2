/*
 * MVP view for the title row, which also supplies a browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TagAddTitleRowView: MvpView, BrowseContextProvider
