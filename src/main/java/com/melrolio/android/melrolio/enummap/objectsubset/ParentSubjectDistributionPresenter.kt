/*
 * Declares the contract for the parent subject distribution screen: publishing distribution
 * changes, closing, and analytics tracking keyed by ObjectType.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.widget.distribution.subject.ParentSubjectDistributionView as ParentSubjectDistributionLayoutView

interface ParentSubjectDistributionPresenter : MvpPresenter<ParentSubjectDistributionLayoutView> {
    fun postSecurityDistribution(securityDistribution: SecurityDistribution)
    /**
     * The implementation in this package throws for any ObjectType other than DOCUMENT, FOLDER,
     * USER and GROUP.
     */
    fun trackObjectOpened(objectType: ObjectType)
    fun close()
    fun trackObjectClosed(objectType: ObjectType)
}
