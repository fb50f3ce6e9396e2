/*
 * Presenter contract for the unsupported tasks row, which reports a single tap.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface UnsupportedTasksPresenter : MvpPresenter<UnsupportedTasksRowView> {
    fun onUnsupportedTasksClicked()
}
