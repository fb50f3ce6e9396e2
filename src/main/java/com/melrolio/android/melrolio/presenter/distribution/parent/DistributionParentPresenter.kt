/*
 * Declares a presenter for the distribution parent screen whose four calls report analytics for a
 * document, user, group or folder.
 */
package com.melrolio.android.melrolio.presenter.distribution.parent

import com.melrolio.android.melrolio.presenter.view.document.DistributionParentView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface DistributionParentPresenter : MvpPresenter<DistributionParentView> {
    fun trackDocument()
    fun trackUser()
    fun trackGroup()
    fun trackFolder()
}
