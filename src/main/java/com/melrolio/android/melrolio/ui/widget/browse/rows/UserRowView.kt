/*
 * MVP view for user rows; the presenter reads its browse context on each click.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface UserRowView: MvpView, BrowseContextProvider
