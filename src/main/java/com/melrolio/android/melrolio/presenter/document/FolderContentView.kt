/*
 * Declares a presenter for a SearchMembershipView: listing members under a parent CCMPObject,
 * showing one object, and showing an object matched by a search term within the current object.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView

interface FolderContentView: MvpPresenter<SearchMembershipView> {
    fun showMembers(members: List<ListableMember>, parent: CCMPObject)
    fun showObject(`object`: CCMPObject)
    fun showNamedObject(searchTerm: String, currentObject: CCMPObject)
}
