/*
 * Declares the calls a group management view makes on its presenter: record the general view
 * analytics event and submit an edited group.
 */
package com.melrolio.android.melrolio.presenter.group

import com.melrolio.android.melrolio.models.ccmp.group.Group
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.submission.SubmissionView as GroupManagementView

interface GroupManagementPresenter : MvpPresenter<GroupManagementView> {

  fun sendAnalytics()

  fun updateGroup(group: Group)

}
