/*
 * Search suggestion row view contract, also exposing the row's browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SearchSuggestionRowView : MvpView, BrowseContextProvider
