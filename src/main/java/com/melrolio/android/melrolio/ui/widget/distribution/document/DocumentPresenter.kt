/*
 * Declares a presenter contract that adds no members beyond MvpView.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface DocumentPresenter : MvpView {

}
