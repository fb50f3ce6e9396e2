/*
 * Joins the MVP view role with access to a browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SearchRowContract : MvpView, BrowseContextProvider
