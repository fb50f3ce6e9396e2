/*
 * Joins MvpView and BrowseContextProvider for document rows, adding no members of its own.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface DocumentRowView: MvpView, BrowseContextProvider {

}
