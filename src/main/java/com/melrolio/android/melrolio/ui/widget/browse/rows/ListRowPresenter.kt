/*
 * Presenter contract for list rows, bound to UnsupportedTaskRowView with no extra methods.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ListRowPresenter : MvpPresenter<UnsupportedTaskRowView>
