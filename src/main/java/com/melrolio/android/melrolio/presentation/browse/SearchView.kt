/*
 * Marker view contract for the search screen; it adds nothing to MvpView.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SearchView : MvpView
