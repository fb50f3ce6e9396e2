/*
 * Declares the presenter contract for the direct-subject distribution view, whose one extra action
 * reports that a security distribution was picked.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.widget.distribution.subject.DirectSubjectDistributionContract as DirectSubjectDistributionLayoutView

interface DirectSubjectDistributionPresenter : MvpPresenter<DirectSubjectDistributionLayoutView> {
    fun onSecurityDistributionSelected(securityDistribution: SecurityDistribution)
}
