/*
 * Extends MvpView with two view callbacks: replacing the shown security distribution and
 * navigating back.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.subject

import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ParentSubjectDistributionView : MvpView {
    fun setSecurityDistribution(securityDistribution: SecurityDistribution)
    fun navigateBack()
}
