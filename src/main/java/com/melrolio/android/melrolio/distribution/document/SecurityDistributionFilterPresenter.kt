/*
 * Declares the filter presenter contract. Its view type is the imported DocumentPresenter under a
 * local alias, and its one call hands on a chosen filter.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.models.distributions.SecurityDistributionFilter
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentPresenter as SecurityDistributionFilterLayoutView

interface SecurityDistributionFilterPresenter : MvpPresenter<SecurityDistributionFilterLayoutView> {
    fun applyFilter(filter: SecurityDistributionFilter)
}
