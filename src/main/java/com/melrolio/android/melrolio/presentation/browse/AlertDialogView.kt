/*
 * Declares a view contract for showing a titled message dialog and for dismissing it.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface AlertDialogView :
    MvpView {

    fun showMessage(title: String, message: String)

    fun dismissDialog()
}
