/*
 * Presenter contract for title rows, bound to TitleRowView with no extra methods.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface TitleRowPresenter : MvpPresenter<TitleRowView>
