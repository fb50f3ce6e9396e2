/*
 * View contract for the browse toolbar, with no members beyond MvpView.
 */
package com.melrolio.android.melrolio.ui.widget.browse.search

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface BrowseToolbarView : MvpView
