/*
 * Declares the presenter contract for the closed-book alert dialog: recording the page reached and
 * querying book state.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.presentation.browse.AlertDialogView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ClosedBookPresenter: MvpPresenter<AlertDialogView> {
    fun setPage(page: Int)
    fun isBookOpen(): Boolean
}
