/*
 * Presenter contract for the selection view, with one command entry point limited to the two
 * Command values, REFRESH and SYNC.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SelectionPresenter : MvpPresenter<CcmpObjectSelectionLayoutView> {
    companion object Defaults {
        enum class Command {
            REFRESH, SYNC
        }
    }
    fun handleCommand(command: Defaults.Command)
}
