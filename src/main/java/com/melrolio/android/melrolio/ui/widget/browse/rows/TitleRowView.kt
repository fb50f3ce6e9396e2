/*
 * View contract for title rows, adding nothing beyond MvpView.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TitleRowView : MvpView
