/*
 * View contract for search-subject rows that supplies a browse context to the presenter.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SearchSubjectView : MvpView, BrowseContextProvider
