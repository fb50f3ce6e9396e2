/*
 * Declares the contract for presenting an object's security distributions in a DocumentView:
 * callers push a message, the object with its distribution list, the empty state, the object type
 * or the object alone.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentView

interface DistributionDocumentPresenter: MvpPresenter<DocumentView>{
    fun showMessage(message: String)
    fun showObjectDistributions(ICCMPObject: ICCMPObject, distributions: List<SecurityDistribution>)
    fun showEmptyState()
    fun showObjectType(objectType: ObjectType)
    fun showObject(ICCMPObject: ICCMPObject)
}
