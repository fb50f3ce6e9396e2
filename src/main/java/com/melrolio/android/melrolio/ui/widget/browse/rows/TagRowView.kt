/*
 * View contract for tag rows: an MVP view that supplies a browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TagRowView : MvpView, BrowseContextProvider {
}
